// Stand-in for the IDE platform's copy, cut, paste and delete providers that the data context hands to actions.
package com.intellij.openapi.actionSystem

interface CopyProvider
interface CutProvider
interface PasteProvider
interface DeleteProvider
