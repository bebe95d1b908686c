// Stand-in for the IDE platform's consent: an agreement to one kind of data use, in a version, and whether it was given.
package com.intellij.ide.gdpr

open class Consent(val id: String, val version: Version, val name: String, val text: String, val isAccepted: Boolean)
