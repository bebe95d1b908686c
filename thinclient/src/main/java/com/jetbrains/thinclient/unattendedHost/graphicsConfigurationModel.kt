package com.jetbrains.thinclient.unattendedHost

import com.jetbrains.rd.ide.model.LxGraphicsConfiguration
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import java.awt.GraphicsConfiguration

/** The screen bounds and scale of a graphics configuration, as they go to the backend. */
fun GraphicsConfiguration.toModel(): LxGraphicsConfiguration = LxGraphicsConfiguration(bounds.toLx(), defaultTransform.scaleX)
