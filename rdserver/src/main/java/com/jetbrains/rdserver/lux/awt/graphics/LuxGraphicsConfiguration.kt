package com.jetbrains.rdserver.lux.awt.graphics

import java.awt.GraphicsConfiguration

/** A graphics configuration of a screen of the Lux client. */
abstract class LuxGraphicsConfiguration : GraphicsConfiguration()
