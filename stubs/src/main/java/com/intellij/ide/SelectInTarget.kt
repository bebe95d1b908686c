// Stand-in for the IDE platform's "select in" target: a place that can show a file.
package com.intellij.ide

interface SelectInTarget
