// Stand-in for the IDE platform's licensing facade: it holds no licence, and nothing in it confirms one.
package com.intellij.ui

class LicensingFacade
