/*
 * Holds the reactive state behind one row of the port forwarding table and builds that row's
 * controls. A ForwardedPort in forwardedPortProperty is copied into name, description and
 * port-value string properties by reset(), and edits to name and description are written back to
 * the port's presentation. Subclasses decide which side is the target and which is the
 * counterpart, supply the controls for each, and react to resets. Each status change, fed from
 * socket state through updateStateDependentData, rebuilds the local-port cell as an editable box,
 * an error label or a link, while validation results from the text boxes drive hasError. The
 * companion holds icons, tooltip lookups, the port range check and the decoding of the strings
 * used for messages and link targets.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.icon
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.richText
import com.jetbrains.rd.ui.bedsl.dsl.setElement
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.core.getProtocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.unattendedHost.getControllerSession
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatus
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatusProperty

import javax.swing.Icon

import org.jetbrains.annotations.Nls

/**
 * Every subscription, control and nested lifetime of the row is bound to lifetime; forwardedPort
 * may be null for a row that has no port bound yet.
 */
abstract class ForwardedPortUiData(val lifetime: Lifetime, forwardedPort: ForwardedPort? = null) {

    /**
     * Replacing a non-null port with another value triggers reset() through the subscription in
     * init.
     */
    val forwardedPortProperty = Property(forwardedPort)
    /**
     * Its status drives the rebuild of the local-port cell in createLocalPortWithUrl, and its icon
     * is shown in the STATUS column.
     */
    val statusProperty = PortForwardingStatusProperty()
    /**
     * Each reset ends the previous reset lifetime, so name and description subscriptions bound to
     * an earlier port stop writing into it; without this, renaming a row after its port is swapped
     * would also rename the old port.
     */
    private val resetLifetimes = SequentialLifetimes(lifetime)

    /**
     * Starts false and is recomputed whenever a port text box reports a validation result; other
     * code sees it only through the read-only hasError view.
     */
    private val myHasError: IOptProperty<Boolean> = OptProperty(false)
    val hasError: IOptPropertyView<Boolean>
        get() = myHasError

    /**
     * Text of the remote port box; it also supplies the port part of a direct link's URI.
     */
    internal val remotePortValueProperty = Property("")

    /**
     * Text of the local port box; for URL-exposed ports it is overwritten with the exposed URL.
     */
    @Nls
    internal val localPortValueProperty = Property("")

    /**
     * Set from the port's presentation on reset and written back to it on edit, until the next
     * reset.
     */
    val nameProperty: IProperty<String> = Property("")
    /**
     * Each time this turns true, the row is switched to its read-only layout by the whenTrue
     * subscription in createLocalPortWithUrl.
     */
    val isReadOnlyProperty: IProperty<Boolean> = Property(false)
    val descriptionProperty: IProperty<String> = Property("")
    /**
     * Copied into the status icon's tooltip in asLineInTable.
     */
    val tooltipProperty = Property("")

    abstract val name : String

    /**
     * Label text before the target value, shown title-cased, so a prefix of "PORT" is displayed as
     * "Port".
     */
    abstract val targetPortPrefix: String
    /**
     * reset() writes the port's targetPortNumber into it as text.
     */
    abstract val targetPortValueProperty: IProperty<String>

    abstract val counterpartPortPrefix: String
    /**
     * Set to the assigned socket port when updateStateDependentData receives an Assigned state.
     */
    abstract val counterpartPortValueProperty: IProperty<String>

    abstract val isReadOnly: Boolean 

    init {
        // asNullable is null both when there is no previous value and when the previous port was
        // null, so only replacing an existing port resets here; the first binding is left to other
        // reset() callers, such as the status subscription in createLocalPortWithUrl.
        forwardedPortProperty.adviseWithPrev(lifetime) { previousForwardedPort, newForwardedPort ->
            if (previousForwardedPort.asNullable != null) {
                reset()
            }
        }
    }

    /**
     * Subclasses choose which of the two prebuilt cells, the local grid or the remote text box,
     * sits in the target column and which in the counterpart column.
     */
    abstract fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl
    /**
     * Gets the same two cells as getTargetPortControl, so the two overrides together place each
     * cell in one of the two columns.
     */
    abstract fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl
    /**
     * Subclasses turn the entered text into the port number to forward, or null when there is
     * none.
     */
    abstract fun getPortToForwardOrNull() : Int?
    abstract fun getPreferedServerSocketPortNumberOrNull() : Int?
    
    fun reset() {
        // Without a bound port there is nothing to copy, so reset() does nothing.
        val forwardedPort = forwardedPortProperty.value ?: return
        // next() terminates the previous reset lifetime before new subscriptions are made, so at
        // most one port at a time receives name and description edits.
        val resetLifetime = resetLifetimes.next()
        // The target value is written first and the subclass hook runs last, so onReset sees all
        // shared properties already updated.
        updateTargetPortValueProperty(forwardedPort)
        updateNameProperty(forwardedPort, resetLifetime)
        updateDescriptionProperty(forwardedPort, resetLifetime)
        onReset(forwardedPort)
    }
    
    /**
     * Subclass hook run at the end of every reset() that has a port, with that port.
     */
    abstract fun onReset(forwardedPort: ForwardedPort)

    /**
     * Builds every control for the row under the given lifetime and returns them in the iteration
     * order of columns, for example STATUS, NAME gives the icon then the name box; a null set
     * returns an empty list, although all controls have still been created and subscribed.
     */
    fun asLineInTable(lifetime: Lifetime, columns: Set<PortForwardingBackendControlCenterColumns>?): List<BeControl> {
        // The icon follows statusProperty.icon for as long as lifetime lasts.
        val status = icon(lifetime, statusProperty.icon)
        tooltipProperty.flowInto(lifetime, status.tooltip)
        val name = textBox(nameProperty, lifetime)
        // Lowercases the prefix and then capitalises its first character, so "TARGET" is shown as
        // "Target"; the counterpart prefix below stays all lowercase.
        val targetPortPrefixText = richText(
            targetPortPrefix.lowercase().replaceFirstChar { it.titlecaseChar() }.toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES)
        ).withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))

        val counterpartPortPrefixText = richText(
            counterpartPortPrefix.lowercase().toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES)
        ).withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))

        val arrowText = richText("".toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))

        // The remote box is built first because the local cell and its validators read the remote
        // box's validation result.
        val remotePortValueTextBox = createRemotePortTextBox(lifetime, remotePortValueProperty)
        val localPortWithUrl = createLocalPortWithUrl(lifetime, remotePortValueTextBox, name)
        val targetPortValue = getTargetPortControl(localPortWithUrl, remotePortValueTextBox)
        val counterpartPortValue = getCounterpartPortControl(localPortWithUrl, remotePortValueTextBox)

        // Controls are reused by reference, so asking for the same column twice yields the same
        // control instance.
        return columns?.map {
            when (it) {
                PortForwardingBackendControlCenterColumns.STATUS -> status

                PortForwardingBackendControlCenterColumns.NAME -> name

                PortForwardingBackendControlCenterColumns.TARGET_PORT_PREFIX_TEXT -> targetPortPrefixText
                PortForwardingBackendControlCenterColumns.TARGET_PORT_VALUE -> targetPortValue
                PortForwardingBackendControlCenterColumns.ARROW_TEXT -> arrowText
                PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_PREFIX_TEXT -> counterpartPortPrefixText
                PortForwardingBackendControlCenterColumns.COUNTERPART_PORT_VALUE -> counterpartPortValue
            }
        } ?: emptyList()
    }

    /**
     * Maps socket state to row status; only Assigned changes a port value, so Assigned with port
     * 8080 sets the counterpart text to "8080" and the status to Success.
     */
    fun updateStateDependentData(newState: ServerSocketPortState) {
        val newPortForwardingStatus = when (newState) {
            is ServerSocketPortState.Assigned -> {
                counterpartPortValueProperty.set(newState.port.toString())
                PortForwardingStatus.Success
            }

            is ServerSocketPortState.FailedToAssign -> PortForwardingStatus.Error(newState.reason)
            is ServerSocketPortState.NotAssigned -> PortForwardingStatus.Pending
        }
        // Setting the status triggers the subscription in createLocalPortWithUrl, which resets the
        // row and rebuilds the local-port cell.
        statusProperty.status.set(newPortForwardingStatus)
    }

    private fun updateTargetPortValueProperty(forwardedPort: ForwardedPort) {
        // Stored as text because the text boxes bind to string properties.
        targetPortValueProperty.set(forwardedPort.targetPortNumber.toString())
    }

    private fun updateNameProperty(forwardedPort: ForwardedPort, lifetime: Lifetime) {
        // A missing presentation name is shown as empty text.
        nameProperty.set(forwardedPort.presentation.name ?: "")
        // Bound to the reset lifetime, so these write-backs end at the next reset.
        nameProperty.advise(lifetime) { newName ->
            forwardedPort.presentation.name = newName
        }
    }

    private fun updateDescriptionProperty(forwardedPort: ForwardedPort, lifetime: Lifetime) {
        // Same scheme as the name: shown from the presentation, then written back under the reset
        // lifetime.
        descriptionProperty.set(forwardedPort.presentation.description ?: "")
        descriptionProperty.advise(lifetime) { newDescription ->
            forwardedPort.presentation.description = newDescription
        }
    }

    /**
     * Mirrors one port text into another only when it parses and lies in validPortsRange,
     * otherwise clears the target: "8080" is copied as is, while "abc" or an out-of-range number
     * becomes "".
     */
    protected fun advisePortValueUpdate(lifetime: Lifetime, sourcePortProperty: IProperty<String>, portToUpdateProperty: IProperty<String>) {
        sourcePortProperty.advise(lifetime) { sourcePort ->
            val sourcePortNumber = sourcePort.toIntOrNull()
            val targetPort = if (sourcePortNumber == null || !isPortNumberValid(sourcePortNumber)) "" else sourcePort
            portToUpdateProperty.set(targetPort)
        }
    }

    /**
     * Returns the parsed port only when the text is numeric and in range, otherwise null; each
     * step is debug-logged, and the message lambdas run only when debug logging is enabled.
     */
    protected fun getValidPortNumberOrNull(portString: String): Int? {
        val port = portString.toIntOrNull()

        // Logs a decoded prefix followed by the parse result, which is null for non-numeric text.
        logger.debug { decryptString(-967558740 - 4205, 967558740 + 8232, 137781583298938L.toInt()) + port }

        if (port == null) {
            logger.debug { decryptString(-967558740 - 4212, 967558740 + 1366, 137781583298938L.toInt()) + portString }
            return null
        }

        // check in range
        val isInRange = isPortNumberValid(port)

        logger.debug {
            decryptString(-967558740 - 4211, 967558740 - 10563, 137781583298938L.toInt()) + portString +
                decryptString(-967558740 - 4210, 967558740 - 8177, 137781583298938L.toInt()) + isInRange
        }
        // Out-of-range numbers are rejected after being logged, for example a negative value.
        if (!isInRange) return null

        logger.debug { decryptString(-967558740 - 4209, 967558740 + 10043, 137781583298938L.toInt()) + port }
        return port
    }

    private fun createLocalUrlLink(lifetime: Lifetime, forwardedPort: ForwardedPort, localPortValue: String, remotePortValue: String): BeLink {
        // Per-client reversed ports open through the client, all other ports through a plain URI.
        return if (isPerClientReversedForwardedPort(forwardedPort.configuration)) {
            createReversePortLocalUrlLink(lifetime, localPortValue)
        } else {
            createDirectPortLocalUrlLink(lifetime, localPortValue, remotePortValue)
        }
    }

    private fun createDirectPortLocalUrlLink(lifetime: Lifetime, localPortValue: String, remotePortValue: String): BeLink {
        // The link shows the local port text, while its URI is a decoded prefix followed by the
        // remote port text.
        return localPortValue.link(lifetime, uri = decryptString(-1454614860 - -(-11064).toChar().code, -1454614860 - -(-15007).toChar().code, 92653874922274L.toInt()) + remotePortValue)
    }

    private fun createReversePortLocalUrlLink(lifetime: Lifetime, localPortValue: String): BeLink {
        // Clicking fires openUrlInBrowser on the controller session's port forwarding model, so
        // the URL, a decoded prefix plus the local port text, is opened on the client side rather
        // than through a URI.
        return localPortValue.link(lifetime) {
            application.getControllerSession().getProtocol().portForwardingModel
                .openUrlInBrowser.fire(decryptString(1797756120 + (-15226).toChar().code, -1797756120 + -(-5503).toChar().code, 89727959576843L.toInt()) + localPortValue)
        }
    }

    private fun createRemotePortTextBox(lifetime: Lifetime, portProperty: IProperty<String>): BeTextBox {
        // Remote port text must be a valid, not yet forwarded backend port; see
        // getRemotePortTextBoxValidator.
        val remotePortTextBoxValidator = getRemotePortTextBoxValidator()
        val remotePortTextBox = textBox(portProperty, lifetime).withValidationRule(lifetime, remotePortTextBoxValidator)
        // Any state other than validationPassed counts as an error for the row.
        remotePortTextBox.validationResult.advise(lifetime) {
            myHasError.set(it.state != ValidationStates.validationPassed)
        }
        return remotePortTextBox
    }

    protected fun createLocalPortWithUrl(lifetime: Lifetime, remotePortValueTextBox: BeTextBox, nameTextBox: BeTextBox) : BeGrid {
        // A grid holding one element, which is swapped whenever the status, port or read-only flag
        // changes.
        val localPortWithUrlGrid = horizontalGrid { }
        // Each rebuild takes the next lifetime, ending the previous element's text box
        // subscriptions and link.
        val elementLifetimes = SequentialLifetimes(lifetime)

        statusProperty.status.advise(lifetime) { status ->
            reset()
            updatePortStatus(status, remotePortValueTextBox, localPortWithUrlGrid, elementLifetimes.next())
        }

        forwardedPortProperty.advise(lifetime) { forwardedPort ->
            if (forwardedPort != null && forwardedPort.configuration.isExposedPort()) {
                // The cast relies on isExposedPort having returned true for this configuration.
                updateRowAsExposed(forwardedPort.configuration as PortConfiguration.UrlExposure, remotePortValueTextBox, localPortWithUrlGrid)
            } else {
                updatePortStatus(statusProperty.status.value, remotePortValueTextBox, localPortWithUrlGrid, elementLifetimes.next())
            }

        }

        // Runs every time the flag becomes true, replacing whatever cell was shown.
        isReadOnlyProperty.whenTrue(lifetime) {
            updateRowAsReadonly(remotePortValueTextBox, localPortWithUrlGrid, nameTextBox)
        }
        return localPortWithUrlGrid
    }

    /**
     * Separates two failures: text that is not a number, and a number outside validPortsRange,
     * whose message gets the port and the range.
     */
    protected fun validatePortString(portString: String): ValidationCheckResult {
        val port = portString.toIntOrNull()
        if (port == null) {
            return ValidationCheckResult(SplitBackendBundle.message(decryptString(1063370910 - (-26180).toChar().code, -1063370910 - -18161, 100932794797752L.toInt())), states = ValidationStates.validationError)
        }
        if (!isPortNumberValid(port)) {
            return ValidationCheckResult(PlatformSplitBundle.message(decryptString(1063370910 - (-26181).toChar().code, -1063370910 - -(-30090).toChar().code, 100932794797752L.toInt()), port, PortForwardingConfiguration.validPortsRange.toString()), states = ValidationStates.validationError)
        }
        return ValidationCheckResult(states = ValidationStates.validationPassed)
    }

    /**
     * Blank local text passes, so a local port may be left empty; otherwise the text must pass
     * validatePortString and must not already be forwarded on the frontend.
     */
    open fun getLocalPortTextBoxValidator(): (String) -> ValidationCheckResult = { portString ->
        if (portString.isBlank()) {
            ValidationCheckResult(states = ValidationStates.validationPassed)
        } else {
            val result = validatePortString(portString)
            if (result.states != ValidationStates.validationPassed) {
                result
            } else {
                val targetPort = portString.toIntOrNull()
                if (targetPort == null) {
                    ValidationCheckResult(SplitBackendBundle.message(decryptString(-1294447320 - -16575, 1294447320 - 20859, 32387053970824L.toInt())), states = ValidationStates.validationError)
                } else if (isFrontendPortAlreadyForwarded(targetPort)) {
                    ValidationCheckResult(SplitBackendBundle.message(decryptString(-1294447320 - -16572, -1294447320 - -20789, 32387053970824L.toInt())), states = ValidationStates.validationError)
                } else {
                    ValidationCheckResult(states = ValidationStates.validationPassed)
                }
            }
        }
    }

    /**
     * Unlike the local validator, blank text fails here, because validatePortString rejects any
     * text that does not parse.
     */
    open fun getRemotePortTextBoxValidator(): (String) -> ValidationCheckResult = { portString ->
        val result = validatePortString(portString)
        if (result.states != ValidationStates.validationPassed) {
            result
        } else {
            // toInt cannot throw here, since validatePortString passes only text that parses as an
            // Int.
            val targetPort = portString.toInt()
            if (isBackendPortAlreadyForwarded(targetPort)) {
                ValidationCheckResult(SplitBackendBundle.message(decryptString(453502200 + (-30010).toChar().code, -453502200 - 19637, 83799560423379L.toInt())), states = ValidationStates.validationError)
            } else {
                ValidationCheckResult(states = ValidationStates.validationPassed)
            }
        }
    }

    /**
     * Looks for backend ports equal to port among the ports of the controller session's per-client
     * manager.
     */
    private fun isBackendPortAlreadyForwarded(port: Int): Boolean = ForwardedPortsFilter.filterBackendForwardedPorts(PerClientPortForwardingManager.getInstance(application.getControllerSession()).ports, port).isNotEmpty()

    /**
     * Same lookup as the backend check, filtered to frontend forwarded ports.
     */
    private fun isFrontendPortAlreadyForwarded(port: Int): Boolean = ForwardedPortsFilter.filterFrontendForwardedPorts(PerClientPortForwardingManager.getInstance(application.getControllerSession()).ports, port).isNotEmpty()

    private fun updatePortStatus(status: PortForwardingStatus, remotePortValueTextBox: BeTextBox, localPortWithUrlGrid: BeGrid, lifetime: Lifetime) {
        // Error icon and tooltip are the defaults; they remain in effect for Success when no port
        // is bound.
        var statusIcon = errorIcon
        var tooltipText = getErrorTooltipMessage()
        val forwardedPort = forwardedPortProperty.value
        val localPortValue = localPortValueProperty.value
        val remotePortValue = remotePortValueProperty.value
        when (status) {
            is PortForwardingStatus.Pending -> {
                statusIcon = status.defaultIcon
                tooltipText = status.getMessage(forwardedPort)

                val localPortValueTextBoxValidator = getLocalPortTextBoxValidator()
                // Pending is the only state in which the local port is editable, with a new box
                // created under the element lifetime on each rebuild.
                val portTextBox = textBox(localPortValueProperty, lifetime).withValidationRule(lifetime, localPortValueTextBoxValidator)
                portTextBox.validationResult.advise(lifetime) {
                    // The row's error flag combines this box's result with the remote box's
                    // current result, so a valid local port does not clear an error still shown by
                    // the remote port.
                    myHasError.set(it.state != ValidationStates.validationPassed ||
                                   remotePortValueTextBox.validationResult.value.state != ValidationStates.validationPassed)
                }
                localPortWithUrlGrid.setElement(portTextBox)
            }

            is PortForwardingStatus.Error -> {
                statusIcon = errorIcon
                tooltipText = getErrorTooltipMessage()
                // The error cell is a plain label with the generic error message, not the status
                // reason.
                localPortWithUrlGrid.setElement(label(getErrorTooltipMessage()))
            }

            is PortForwardingStatus.Success -> {
                // Once forwarding has succeeded, the remote port can no longer be edited.
                remotePortValueTextBox.enabled.set(false)
                if (forwardedPort != null) {
                    localPortWithUrlGrid.setElement(createLocalUrlLink(lifetime, forwardedPort, localPortValue, remotePortValue))
                    // A presentation icon or tooltip set on the port overrides the default
                    // forwarded icon or tooltip.
                    statusIcon = forwardedPort.presentation.icon ?: forwardedIcon
                    tooltipText = forwardedPort.presentation.tooltip ?: getForwardedStateTooltipMessage()
                }
            }
        }
        // Tooltip and icon are published only after the branch has picked them.
        tooltipProperty.set(tooltipText)
        statusProperty.icon.set(statusIcon)
    }

    /**
     * Replaces the cell with a link when a port is bound and disables the remote box, the cell and
     * the name box.
     */
    private fun updateRowAsReadonly(remotePortValueTextBox: BeTextBox, localPortWithUrlGrid: BeGrid, nameTextBox: BeTextBox) {
        tooltipProperty.set(getReadOnlyTooltipText())
        forwardedPortProperty.value?.let {
            localPortWithUrlGrid.setElement(
                createLocalUrlLink(lifetime,
                                   it,
                                   localPortValueProperty.value,
                                   remotePortValueProperty.value))
        }
        remotePortValueTextBox.enabled.set(false)
        localPortWithUrlGrid.enabled.set(false)
        nameTextBox.enabled.set(false)
    }

    private fun updateRowAsExposed(portConfiguration: PortConfiguration.UrlExposure, remotePortValueTextBox: BeTextBox, localPortUrlGrid: BeGrid,) {
        // The exposed URL becomes both the link's text and its target.
        localPortValueProperty.set(portConfiguration.exposedUrl)
        localPortUrlGrid.setElement(localPortValueProperty.value.link(lifetime, uri = portConfiguration.exposedUrl))
        remotePortValueTextBox.enabled.set(false)
        localPortUrlGrid.enabled.set(false)
    }

    companion object {

        // Per-character masks used while unpacking the string blobs
        private val STRING_CHAR_MASKS = intArrayOf(114, 64, 79, 85, 82, 94, 11)
        /**
         * Both mask arrays have seven entries, cycled by character position modulo 7 in
         * unpackStrings.
         */
        private val COMPANION_STRING_CHAR_MASKS = intArrayOf(24, 113, 103, 30, 5, 106, 125)

        // Seed per first character of an encoded string
        private val STRING_SEEDS = intArrayOf(
            67, 69, 116, 172, 244, 233, 224, 198, 99, 143, 121, 222, 135, 215, 141, 199,
            144, 180, 236, 50, 120, 11, 165, 26, 237, 92, 157, 221, 177, 48, 117, 49,
            8, 78, 133, 63, 62, 148, 29, 28, 74, 31, 107, 110, 169, 129, 234, 103,
            167, 0, 90, 15, 30, 124, 111, 197, 182, 219, 196, 255, 23, 140, 7, 82,
            94, 154, 70, 88, 242, 81, 97, 152, 175, 153, 20, 137, 98, 42, 34, 59,
            194, 123, 159, 193, 132, 166, 254, 9, 249, 195, 207, 47, 138, 225, 113, 33,
            156, 240, 125, 37, 43, 2, 183, 17, 239, 27, 210, 3, 243, 147, 145, 39,
            229, 44, 146, 204, 76, 238, 40, 192, 80, 5, 214, 108, 114, 14, 220, 53,
            68, 35, 142, 24, 230, 202, 10, 19, 247, 16, 25, 151, 205, 149, 185, 64,
            56, 51, 186, 179, 163, 87, 89, 174, 61, 208, 217, 241, 209, 170, 228, 115,
            105, 128, 139, 218, 75, 150, 213, 112, 86, 58, 65, 246, 73, 248, 189, 181,
            158, 160, 122, 102, 55, 84, 118, 252, 250, 227, 206, 134, 57, 231, 96, 66,
            100, 131, 171, 232, 187, 253, 191, 60, 212, 223, 164, 203, 130, 106, 38, 173,
            201, 6, 119, 36, 101, 1, 251, 188, 18, 176, 235, 216, 136, 22, 32, 4,
            85, 162, 21, 178, 41, 13, 168, 155, 77, 127, 126, 71, 91, 52, 211, 104,
            95, 109, 245, 200, 190, 79, 12, 83, 226, 45, 184, 46, 54, 72, 161, 93
        )

        /**
         * 256 entries, indexed by the low byte of an encoded string's first character in
         * decodeString; the rows above are laid out the same way for STRING_SEEDS.
         */
        private val COMPANION_STRING_SEEDS = intArrayOf(
            15, 229, 248, 16, 209, 118, 112, 78, 188, 222, 96, 20, 189, 155, 165, 41,
            40, 48, 194, 87, 93, 151, 72, 152, 239, 141, 136, 6, 207, 123, 51, 190,
            223, 73, 153, 44, 142, 187, 35, 124, 70, 213, 251, 253, 22, 166, 61, 5,
            176, 252, 145, 203, 39, 231, 191, 98, 45, 43, 244, 12, 221, 52, 120, 99,
            91, 196, 201, 55, 144, 85, 0, 184, 89, 237, 224, 114, 74, 169, 54, 172,
            86, 66, 161, 117, 157, 233, 79, 163, 133, 97, 30, 217, 212, 255, 170, 4,
            38, 108, 2, 183, 158, 232, 32, 129, 13, 131, 25, 227, 192, 140, 46, 138,
            92, 195, 226, 254, 56, 29, 82, 181, 58, 67, 241, 167, 168, 230, 245, 211,
            59, 164, 65, 24, 75, 132, 228, 247, 215, 200, 107, 103, 49, 175, 28, 249,
            37, 109, 122, 216, 19, 83, 242, 102, 57, 174, 42, 204, 193, 225, 84, 76,
            31, 113, 110, 63, 236, 149, 105, 90, 243, 27, 10, 125, 50, 135, 9, 128,
            156, 100, 18, 23, 106, 139, 8, 119, 205, 81, 11, 235, 208, 127, 197, 60,
            69, 238, 7, 80, 240, 130, 17, 179, 173, 246, 47, 250, 178, 26, 154, 3,
            180, 94, 71, 234, 134, 202, 150, 111, 146, 115, 34, 116, 220, 101, 182, 185,
            143, 219, 171, 62, 36, 137, 53, 88, 14, 33, 95, 68, 21, 199, 206, 210,
            148, 64, 1, 186, 104, 218, 214, 121, 126, 159, 162, 198, 177, 160, 147, 77
        )

        /**
         * Forty slots, filled by two unpack calls; the second call starts at the slot returned by
         * the first, so its entries follow on.
         */
        private val encodedStrings = arrayOfNulls<String>(40).also {
            val next = unpackStrings("", 8, 66, STRING_CHAR_MASKS, it, 0)
            unpackStrings("", 12, 55, STRING_CHAR_MASKS, it, next)
        }
        /**
         * Cache parallel to encodedStrings; a slot is filled the first time its string is decoded.
         */
        private val decodedStrings = arrayOfNulls<String>(40)

        /**
         * Three slots used only by decryptCompanionString, with their own masks and seeds.
         */
        private val companionEncodedStrings = arrayOfNulls<String>(3).also {
            unpackStrings("", 59, 12, COMPANION_STRING_CHAR_MASKS, it, 0)
        }
        private val companionDecodedStrings = arrayOfNulls<String>(3)

        private val logger = logger<Companion>()

        private val errorIcon: Icon = AllIcons.General.BalloonError

        /**
         * The message key is decoded once and cached, but the bundle lookup runs on every call.
         */
        private fun getErrorTooltipMessage() = SplitBackendBundle.message(decryptCompanionString(-872008710 - -(-3149).toChar().code, 871877640 + (-7335).toChar().code, 21057352715340L.toInt()))

        private fun getForwardedStateTooltipMessage() = SplitBackendBundle.message(decryptCompanionString(1958710080 - (-2408).toChar().code, 1958710080 - (-13679).toChar().code, 63644784066376L.toInt()))

        private val forwardedIcon: Icon = AllIcons.General.InspectionsOK

        private fun getReadOnlyTooltipText() = SplitBackendBundle.message(decryptCompanionString(1859490090 - 31564, -1859490090 - -(-32697).toChar().code, 2394156269117L.toInt()))

        /**
         * The same range check backs text validation, value mirroring and
         * getValidPortNumberOrNull.
         */
        private fun isPortNumberValid(port: Int): Boolean = port in PortForwardingConfiguration.validPortsRange

        // Splits a blob into length-prefixed chunks and unmasks each chunk; returns the next free slot
        private fun unpackStrings(blob: String, firstLength: Int, blobKey: Int, charMasks: IntArray, target: Array<String?>, start: Int): Int {
            // position starts at -1 so that the first increment lands on index 0; the first chunk
            // has no length character before it.
            var count = start
            var length = firstLength
            var position = -1
            while (true) {
                position++
                val chars = blob.substring(position, position + length).toCharArray()
                for (i in chars.indices) {
                    // Each character is XORed with blobKey combined with the mask for its
                    // position, so a chunk's eighth character reuses the first mask.
                    chars[i] = (chars[i].code xor (blobKey xor charMasks[i % 7])).toChar()
                }
                target[count++] = String(chars).intern()
                position += length
                // Stops once the position reaches or passes the blob's end, returning the next
                // free slot.
                if (position >= blob.length) return count
                length = blob[position].code
            }
        }

        /**
         * The slot index is indexPart XOR salt XOR a fixed value, cut to 16 bits, and the key is
         * keyPart XOR salt; both are worked out on each call.
         */
        private fun decryptString(indexPart: Int, keyPart: Int, salt: Int): String =
            decodeString(encodedStrings, decodedStrings, STRING_SEEDS, (indexPart xor salt xor 0x684e) and 0xffff, keyPart xor salt)

        /**
         * Same derivation as decryptString but with a different fixed value and the three-entry
         * companion tables.
         */
        private fun decryptCompanionString(indexPart: Int, keyPart: Int, salt: Int): String =
            decodeString(companionEncodedStrings, companionDecodedStrings, COMPANION_STRING_SEEDS, (indexPart xor salt xor 0x6be1) and 0xffff, keyPart xor salt)

        // Decodes one entry with two rolling keys (even and odd positions) and caches the result
        private fun decodeString(encoded: Array<String?>, decoded: Array<String?>, seeds: IntArray, index: Int, key: Int): String {
            // Returns a cached result, so each slot is decoded at most once.
            decoded[index]?.let { return it }
            val chars = encoded[index]!!.toCharArray()
            // The seed depends on the first encoded character, which is read before any character
            // is changed.
            val seed = seeds[chars[0].code and 0xff]
            // Even positions start from the key's low byte minus the seed, odd positions from its
            // second byte minus the seed, both wrapped into 0 to 255; a low byte of 16 with seed
            // 20 gives 252.
            var evenKey = (key and 0xff) - seed
            if (evenKey < 0) evenKey += 256
            var oddKey = ((key and 0xffff) ushr 8) - seed
            if (oddKey < 0) oddKey += 256
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenKey).toChar()
                    // After each character the key is rotated right by three bits within a byte
                    // and XORed with the decoded character, so a key of 1 becomes 32 before that
                    // XOR, and every output depends on all earlier ones in its half.
                    evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor oddKey).toChar()
                    oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
                }
            }
            // Interned and stored, so later calls return the same instance.
            val result = String(chars).intern()
            decoded[index] = result
            return result
        }

    }
}
