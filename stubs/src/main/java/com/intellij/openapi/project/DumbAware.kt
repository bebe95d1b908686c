// Stand-in for the IDE platform's DumbAware marker: the component may run while indices are not ready.
package com.intellij.openapi.project

interface DumbAware
