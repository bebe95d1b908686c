/*
 * Declares an empty class whose private constructor blocks creating instances from outside it.
 */
package com.jetbrains.rdserver.async

class UtilityHolder private constructor()
