/*
 * Builds the content of a settings page for sharing options: an HTML description, a line with a
 * label and a hint, a block holding check box settings next to a reset button, and a section that
 * stacks a button row above a warning label. createContentPanel drives the work and reaches the
 * helper builders and platform factories through ReflectionSupport, which resolves a Method or
 * Field from a numeric id plus a key; each caller derives that key by XOR from its own key
 * argument. Display strings come from decode, which decodes entries of a table the static
 * initializer fills and then caches them. Check boxes are bound both ways to the shared
 * CollabSettings: registered consumers push settings changes into the controls, and clicks write
 * the new value back. Each reflective invoke unwraps InvocationTargetException, and the builder
 * methods pass any failure through sneakyThrow, so checked exceptions escape without being
 * declared.
 */
package com.intellij.ide.collab.settings;

import com.intellij.ide.collab.KeyUtil;
import com.intellij.ide.notification.SettingsHint;
import com.intellij.ide.collab.settings.model.CollabSettings;
import com.intellij.ide.collab.settings.model.SettingsModel;
import com.intellij.ide.collab.settings.model.SettingsState;
import com.intellij.ide.collab.settings.model.SettingsValue;
import com.intellij.ide.ui.laf.darcula.ui.DarculaCheckBoxUI;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.HTMLEditorKitBuilder;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StyleSheetUtil;
import com.intellij.util.ui.SwingHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.ButtonUI;
import javax.swing.text.html.StyleSheet;

import com.jetbrains.codeWithMe.model.ReflectionSupport;
import org.jetbrains.annotations.NotNull;

/**
 * Specialises BaseSettingsPanel for CollabSettings by supplying createContentPanel and private
 * builders. Its static tables are filled once when the class loads, before any decode call can
 * run.
 */
class SharingSettingsPanel
extends BaseSettingsPanel<CollabSettings> {
    /**
     * Packed source entries produced by the static initializer. decode reads the entry at a slot
     * and works on a copy of its characters, so this array is never changed after class loading.
     */
    private static final String[] STRINGS;
    /**
     * Decoded strings indexed by the same slot as STRINGS and sized to match. A null slot means
     * the entry has not been decoded yet, so each entry is normally decoded once and then served
     * from here.
     */
    private static final String[] STRING_CACHE;

    /**
     * Hands the settings straight to the base class, together with a title fetched through
     * KeyUtil.message and a second key made by XOR with a constant. The incoming key does double
     * duty: XOR-ed, it selects the message; cast to int, which keeps its low 32 bits, it drives
     * the decode of the message id.
     */
    SharingSettingsPanel(@NotNull CollabSettings settings, long key) {
        super(settings, KeyUtil.message(key ^ 0x3c9f2fcd01bbL, decode(-139851690 - 3630, 139851690 + 11039, (int) key)),
                key ^ 0x6c0521a7f98eL);
    }

    /**
     * Returns the finished page. Rows are added in this order: description, label line, settings
     * block, then the button section. The button section is built first, though, because the reset
     * button must exist before the settings row that toggles it.
     */
    @Override
    @NotNull
    JPanel createContentPanel(char keyHigh, int keyMiddle, int keyLow) {
        try {
            // The three parts form the 48-bit key from which all member keys below are derived.
            long key = (long) keyHigh << 48 | (long) keyMiddle << 32 >>> 16 | (long) keyLow << 48 >>> 48;
            // The composed key puts keyHigh in the top 16 bits, keyMiddle in the next 32 bits and
            // keyLow in the low 16 bits. For example, 1, 0x00020003 and 4 compose to
            // 0x0001000200030004. Each sub-key below is that value XOR a fixed constant, so every
            // resolved member gets its own key from one input.
            long panelKey = key ^ 0x2ae58ec7f00fL;
            long messageKey = key ^ 0x6cff073214f5L;
            long buttonKey = key ^ 0x21a7021ac1dcL;
            // Splits buttonKey back into the three parts the callee takes: top 16 bits, middle 32
            // bits, low 16 bits. This is the inverse of the composition above, so
            // 0x0001000200030004 yields 1, 0x00020003 and 4.
            int buttonKeyHigh = (int) (buttonKey >>> 48);
            int buttonKeyMiddle = (int) (buttonKey << 16 >>> 32);
            int buttonKeyLow = (int) (buttonKey << 48 >>> 48);
            long listenerKey = key ^ 0x580dc10b59b5L;
            int listenerKeyHigh = (int) (listenerKey >>> 48);
            int listenerKeyMiddle = (int) (listenerKey << 16 >>> 32);
            int listenerKeyLow = (int) (listenerKey << 48 >>> 48);
            long secondButtonKey = key ^ 0x45b7cc0f35b7L;
            long buttonRowKey = key ^ 0x22472c0d966eL;
            long pairKey = key ^ 0x3960ec445f4eL;
            long settingsRowKey = key ^ 0x3207df7d03d9L;
            long blockKey = key ^ 0x533048938521L;
            long labelPanelKey = key ^ 0xff7a52d7990L;
            long sectionKey = key ^ 0x28f60164569eL;
            // Members are resolved reflectively from their keys.
            Object[] panelArgs = ReflectionSupport.args(panelKey, new GridBagLayout());
            // The method id is a fixed constant, and the composed key goes with it to the
            // resolver. Invoking with a null receiver requires the resolved method to be static.
            Method createPanelMethod = ReflectionSupport.method(8517905222788634010L, key);
            JBPanel panel;
            // InvocationTargetException is unwrapped so the outer catch sees the exception the
            // target really threw rather than the reflection wrapper. The same pattern guards
            // every invoke in this class.
            try {
                panel = (JBPanel) createPanelMethod.invoke(null, panelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Every cell defaults to filling both ways, anchoring top-left and taking all spare
            // width. Each add below starts with nextLine().next(), so rows stack in the order
            // panel.add is called.
            GridBag gb = new GridBag().setDefaultFill(GridBagConstraints.BOTH).setDefaultAnchor(GridBagConstraints.NORTHWEST).setDefaultWeightX(1.0);
            // Looks up a message by a decoded id, with an empty format-argument array. The same
            // method id serves every message lookup in this method, and the result becomes the
            // text of the button created below.
            Object[] resetTextArgs = ReflectionSupport.args(messageKey,
                    decode(-548003670 - -(char) -12611, -548003670 - -(char) -31339, (int) key), new Object[0]);
            Method resetTextMethod = ReflectionSupport.method(8487347723271648761L, key);
            Object resetText;
            try {
                resetText = resetTextMethod.invoke(null, resetTextArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Reads the settings field through reflection. The same field id is read several times
            // below and cast to CollabSettings or SettingsModel, so each read returns whatever the
            // field holds at that moment.
            CollabSettings settings = (CollabSettings) ReflectionSupport.field(8517804585103482513L, key).get(this);
            Object[] settingsArgs = ReflectionSupport.args(settings);
            Method settingsMethod = ReflectionSupport.method(8515648102758893892L, key);
            try {
                // This call is made only for its effect; it returns nothing that is used, and it
                // runs before any control is created.
                settingsMethod.invoke(null, settingsArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The button action is a Runnable that resets the captured settings instance. The
            // split button key is interleaved with the text and the action in the argument list.
            Object[] buttonArgs = ReflectionSupport.args((char) buttonKeyHigh, buttonKeyMiddle, resetText,
                    (Runnable) () -> settings.reset(), buttonKeyLow);
            Method createButtonMethod = ReflectionSupport.method(8526141970152184933L, key);
            JButton resetButton;
            try {
                // This resolved method is invoked on this, so it is an instance method of the
                // panel, unlike the static factories around it.
                resetButton = (JButton) createButtonMethod.invoke(this, buttonArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            JEditorPane description = new SwingHelper.HtmlViewerBuilder().create();
            // Starts from the default style sheet and layers two more loaded sheets on top, so
            // their rules are added after the defaults.
            StyleSheet cssStyleSheet = StyleSheetUtil.getDefaultStyleSheet();
            cssStyleSheet.addStyleSheet(StyleSheetUtil.loadStyleSheet(decode(-548003670 - -(char) -12614,
                    548003670 - (char) -22430, (int) key)));
            cssStyleSheet.addStyleSheet(StyleSheetUtil.loadStyleSheet(decode(-548003670 - -(char) -12613,
                    548003670 - (char) -27920, (int) key)));
            // The editor kit must be installed before setText below, because installing a kit
            // gives the pane a fresh document and would discard any text set earlier.
            description.setEditorKit(new HTMLEditorKitBuilder().withStyleSheet(cssStyleSheet).build());
            Object[] descriptionArgs = ReflectionSupport.args(messageKey,
                    decode(-548003670 - -(char) -12616, 548003670 - (char) -10855, (int) key), new Object[0]);
            Method descriptionMethod = ReflectionSupport.method(8487347723271648761L, key);
            String descriptionText;
            try {
                descriptionText = (String) descriptionMethod.invoke(null, descriptionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            description.setText(descriptionText);
            Object[] warningArgs = ReflectionSupport.args(messageKey,
                    decode(-548003670 - -(char) -12615, -548003670 - -(char) -19589, (int) key), new Object[0]);
            Method warningMethod = ReflectionSupport.method(8487347723271648761L, key);
            String warningText;
            try {
                warningText = (String) warningMethod.invoke(null, warningArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The warning text is shown next to an animated icon at the leading edge.
            JLabel fileTransferWarnLabel = new JLabel(warningText, AnimatedIcon.Default.INSTANCE, SwingConstants.LEADING);
            fileTransferWarnLabel.setBorder(JBUI.Borders.emptyTop(14));
            // The label starts hidden and becomes visible only when the settings listener below
            // reports a non-null value whose query returns true.
            fileTransferWarnLabel.setVisible(false);
            CollabSettings listenedSettings = (CollabSettings) ReflectionSupport.field(8517804585103482513L, key).get(this);
            // The listener key is split into three parts like the button key. The static field,
            // read with a null receiver, is passed alongside the consumer.
            Object[] listenerArgs = ReflectionSupport.args((char) listenerKeyHigh, listenerKeyMiddle, listenerKeyLow,
                    ReflectionSupport.field(8557582340894847443L, key).get(null),
                    (Consumer<SettingsValue>) value -> {
                try {
                    // The lambda uses its own constant key rather than the enclosing key, so the
                    // query method and its argument resolve the same way on every notification.
                    long lambdaKey = 55320274290874L;
                    long queryKey = lambdaKey ^ 0x6381a1db9965L;
                    boolean visible;
                    // A null value always hides the label, without calling the query.
                    if (value == null) {
                        visible = false;
                    } else {
                        Object[] queryArgs = ReflectionSupport.args(queryKey);
                        Method queryMethod = ReflectionSupport.method(5389551525278342945L, lambdaKey);
                        try {
                            // The query result is unboxed. A null result would throw
                            // NullPointerException, which the catch below passes on to whoever
                            // invoked the consumer.
                            visible = (Boolean) queryMethod.invoke(value, queryArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    // This runs on every notification, so the label tracks the latest settings
                    // value rather than the value at build time.
                    fileTransferWarnLabel.setVisible(visible);
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            });
            Method listenMethod = ReflectionSupport.method(8559686862609897900L, key);
            try {
                // Subscribes on the settings instance read above; the consumer captures the label
                // directly.
                listenMethod.invoke(listenedSettings, listenerArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The array has exactly two slots: slot 0 holds the reset button, and slot 1 is filled
            // once the second button exists. Both are set before the array is handed to the row
            // builder.
            JComponent[] buttons = new JComponent[2];
            buttons[0] = resetButton;
            Object[] secondButtonArgs = ReflectionSupport.args(secondButtonKey);
            Method secondButtonMethod = ReflectionSupport.method(8527130679723217820L, key);
            JButton secondButton;
            try {
                secondButton = (JButton) secondButtonMethod.invoke(this, secondButtonArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            buttons[1] = secondButton;
            Object[] buttonRowArgs = ReflectionSupport.args(buttonRowKey, buttons);
            Method buttonRowMethod = ReflectionSupport.method(8505808292123554294L, key);
            Object buttonRow;
            try {
                buttonRow = buttonRowMethod.invoke(null, buttonRowArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The argument list matches createPairPanel's parameters: the button row goes on top,
            // the key goes in the middle and the warning label goes beneath.
            Object[] pairArgs = ReflectionSupport.args(buttonRow, pairKey, fileTransferWarnLabel);
            Method pairMethod = ReflectionSupport.method(8118667004476313193L, key);
            JPanel buttonsPanel;
            try {
                buttonsPanel = (JPanel) pairMethod.invoke(null, pairArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The owner and the model are read from fields of this panel; the model uses the same
            // field id as the settings reads above.
            Object owner = ReflectionSupport.field(8518465795916051754L, key).get(this);
            SettingsModel model = (SettingsModel) ReflectionSupport.field(8517804585103482513L, key).get(this);
            JBPanel blockPanel = new JBPanel();
            // The argument list matches createSettingsRow: the settings, the reset button and a
            // derived key. The reset button is passed so that row can bind its enabled state.
            Object[] rowArgs = ReflectionSupport.args((CollabSettings) ReflectionSupport.field(8517804585103482513L,
                    key).get(this), resetButton, settingsRowKey);
            Method rowMethod = ReflectionSupport.method(8118751400948110939L, key);
            Object settingsRow;
            try {
                settingsRow = rowMethod.invoke(this, rowArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // A new empty JBPanel and the settings row are passed along with the owner and the
            // model. The static factory returns the SettingsBlock that is added to the page below.
            Object[] blockArgs = ReflectionSupport.args(owner, model, blockPanel, settingsRow, null, null, false, blockKey);
            Method blockMethod = ReflectionSupport.method(8598638222336938382L, key);
            SettingsBlock block;
            try {
                block = (SettingsBlock) blockMethod.invoke(null, blockArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The first row is the description, spanning the full width through coverLine.
            panel.add(description, gb.nextLine().next().coverLine());
            // A single derived key matches createLabelPanel's only parameter, and the method is
            // invoked on this.
            Object[] labelPanelArgs = ReflectionSupport.args(labelPanelKey);
            Method labelPanelMethod = ReflectionSupport.method(8118808773083969360L, key);
            JPanel labelPanel;
            try {
                labelPanel = (JPanel) labelPanelMethod.invoke(this, labelPanelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            panel.add(labelPanel, gb.nextLine().next().coverLine());
            // Unlike the rows around it, the block row does not call coverLine.
            panel.add(block, gb.nextLine().next());
            SettingsModel sectionModel = (SettingsModel) ReflectionSupport.field(8517804585103482513L, key).get(this);
            // Two more message lookups supply the section's title and hint, using the same lookup
            // method as before.
            Object[] sectionTitleArgs = ReflectionSupport.args(messageKey,
                    decode(-548003670 - -(char) -12618, -548003670 - -30720, (int) key), new Object[0]);
            Method sectionTitleMethod = ReflectionSupport.method(8487347723271648761L, key);
            Object sectionTitle;
            try {
                sectionTitle = sectionTitleMethod.invoke(null, sectionTitleArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] sectionHintArgs = ReflectionSupport.args(messageKey,
                    decode(-548003670 - -(char) -12617, -548003670 - -(char) -8448, (int) key), new Object[0]);
            Method sectionHintMethod = ReflectionSupport.method(8487347723271648761L, key);
            Object sectionHint;
            try {
                sectionHint = sectionHintMethod.invoke(null, sectionHintArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The section wraps the buttons panel together with the model, title and hint, and is
            // built through a method invoked on this.
            Object[] sectionArgs = ReflectionSupport.args(sectionModel, buttonsPanel, sectionTitle, false, sectionHint,
                    false, null, false, sectionKey);
            Method sectionMethod = ReflectionSupport.method(8518079118578283909L, key);
            SettingsBlock section;
            try {
                section = (SettingsBlock) sectionMethod.invoke(this, sectionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // weighty 1.0 gives this last row all spare height, so the rows above stay at their
            // preferred heights at the top. insetTop 16 separates the section from the block.
            panel.add(section, gb.nextLine().next().coverLine().insetTop(16).weighty(1.0));
            return panel;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Stacks label above endLabel, both left-aligned, inside a panel obtained from a static
     * reflective factory.
     */
    @NotNull
    private static JPanel createPairPanel(@NotNull JComponent label, @NotNull long key, @NotNull JComponent endLabel) {
        try {
            // panelKey is split into high, middle and low parts, the same way as in
            // createContentPanel.
            long panelKey = key ^ 0x4babf545133bL;
            int panelKeyHigh = (int) (panelKey >>> 48);
            int panelKeyMiddle = (int) (panelKey << 16 >>> 32);
            int panelKeyLow = (int) (panelKey << 48 >>> 48);
            Object[] panelArgs = ReflectionSupport.args((char) panelKeyHigh, panelKeyMiddle, panelKeyLow);
            Method createPanelMethod = ReflectionSupport.method(2988469454488135475L, key);
            JBPanel panel;
            try {
                panel = (JBPanel) createPanelMethod.invoke(null, panelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The groups are installed on the layout before any component is added. GroupLayout
            // groups are live objects, so components added to them afterwards still take part in
            // layout.
            GroupLayout layout = new GroupLayout(panel);
            panel.setLayout(layout);
            GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();
            layout.setHorizontalGroup(horizontalGroup);
            layout.setVerticalGroup(verticalGroup);
            // A parallel horizontal group puts both components at the same left edge, forming a
            // single column.
            horizontalGroup.addComponent(label).addComponent(endLabel);
            // The final gap can grow from 0 to Short.MAX_VALUE, so extra height collects below
            // endLabel and both components stay at the top.
            verticalGroup.addComponent(label).addComponent(endLabel).addGap(0, 0, Short.MAX_VALUE);
            return panel;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds one line: a message label followed by a SettingsHint for a state read from the
     * settings.
     */
    @NotNull
    private JPanel createLabelPanel(long key) {
        try {
            long panelKey = key ^ 0x7d3cbc2c35e5L;
            int panelKeyHigh = (int) (panelKey >>> 48);
            int panelKeyMiddle = (int) (panelKey << 16 >>> 32);
            int panelKeyLow = (int) (panelKey << 48 >>> 48);
            long messageKey = key ^ 0x6308a21f6d65L;
            long stateKey = key ^ 0x77fd56c29bc5L;
            long hintKey = key ^ 0x106375981acL;
            Object[] panelArgs = ReflectionSupport.args((char) panelKeyHigh, panelKeyMiddle, panelKeyLow);
            Method createPanelMethod = ReflectionSupport.method(1127900699803763181L, key);
            JBPanel panel;
            try {
                panel = (JBPanel) createPanelMethod.invoke(null, panelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Here the groups are filled first and the layout is installed last; because the
            // groups are live, this gives the same result as the order used in createPairPanel.
            GroupLayout layout = new GroupLayout(panel);
            GroupLayout.SequentialGroup horizontalGroup = layout.createSequentialGroup();
            // Baseline alignment makes the label text and the hint share one text baseline.
            GroupLayout.ParallelGroup verticalGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
            Object[] textArgs = ReflectionSupport.args(messageKey, decode(2054915460 + 4474, -2054915460 - 22747, (int) key),
                    new Object[0]);
            Method textMethod = ReflectionSupport.method(889762463040326761L, key);
            String text;
            try {
                text = (String) textMethod.invoke(null, textArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The trailing space keeps the label text from touching the hint.
            JLabel label = new JLabel(text + " ");
            CollabSettings settings = (CollabSettings) ReflectionSupport.field(1127410445572122369L, key).get(this);
            // The state is looked up on the settings, using a static field value and a derived key
            // as arguments.
            Object[] stateArgs = ReflectionSupport.args(ReflectionSupport.field(1069447882685416432L,
                    key).get(null), stateKey);
            Method stateMethod = ReflectionSupport.method(1106061102443866247L, key);
            Object state;
            try {
                state = stateMethod.invoke(settings, stateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            SettingsHint hint = new SettingsHint((SettingsState) state, hintKey);
            // The stretchy trailing gap takes any spare width, keeping the label and hint packed
            // at the left.
            horizontalGroup.addComponent(label).addComponent(hint).addGap(0, 0, Short.MAX_VALUE);
            verticalGroup.addComponent(label).addComponent(hint);
            layout.setHorizontalGroup(horizontalGroup);
            layout.setVerticalGroup(verticalGroup);
            panel.setLayout(layout);
            return panel;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds the check box column for the settings block. The reset button's enabled flag is bound
     * to a settings flag. A described check box is always added, and a second check box row is
     * added only when a state is available.
     */
    @NotNull
    private JComponent createSettingsRow(@NotNull CollabSettings settings, @NotNull JButton resetToDefaultButton, long key) {
        try {
            long panelKey = key ^ 0x40ccc67c4facL;
            int panelKeyHigh = (int) (panelKey >>> 48);
            int panelKeyMiddle = (int) (panelKey << 16 >>> 32);
            int panelKeyLow = (int) (panelKey << 48 >>> 48);
            long enabledKey = key ^ 0x6a0a1e765a6cL;
            int enabledKeyHigh = (int) (enabledKey >>> 48);
            int enabledKeyMiddle = (int) (enabledKey << 16 >>> 32);
            int enabledKeyLow = (int) (enabledKey << 48 >>> 48);
            long checkBoxKey = key ^ 0x7d43d4d5df30L;
            long stateKey = key ^ 0x4a0d2c92e18cL;
            long rowKey = key ^ 0x6205b907ee10L;
            Object[] panelArgs = ReflectionSupport.args((char) panelKeyHigh, panelKeyMiddle, panelKeyLow);
            Method createPanelMethod = ReflectionSupport.method(8497771627170741156L, key);
            JBPanel panel;
            try {
                panel = (JBPanel) createPanelMethod.invoke(null, panelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Empty groups are installed first. The helper calls below append to these same group
            // objects, which is how their components end up in this panel.
            GroupLayout layout = new GroupLayout(panel);
            GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
            GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();
            layout.setHorizontalGroup(horizontalGroup);
            layout.setVerticalGroup(verticalGroup);
            panel.setLayout(layout);
            // Each notification passes a Boolean straight into setEnabled, so the reset button
            // follows the settings. Unboxing means a null notification value would throw.
            Object[] enabledArgs = ReflectionSupport.args((char) enabledKeyHigh, enabledKeyMiddle, enabledKeyLow,
                    ReflectionSupport.field(8403352558061372288L, key).get(null),
                    (Consumer<Boolean>) enabled -> resetToDefaultButton.setEnabled(enabled));
            Method enabledMethod = ReflectionSupport.method(8436139159353940597L, key);
            try {
                enabledMethod.invoke(settings, enabledArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The argument list matches layoutCheckBoxWithDescription's parameters, and the method
            // is invoked on this.
            Object[] checkBoxArgs = ReflectionSupport.args(checkBoxKey, settings, layout, horizontalGroup, verticalGroup);
            Method checkBoxMethod = ReflectionSupport.method(8319176773027887834L, key);
            try {
                checkBoxMethod.invoke(this, checkBoxArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] stateArgs = ReflectionSupport.args(ReflectionSupport.field(8403568895208419292L,
                    key).get(null), stateKey);
            Method stateMethod = ReflectionSupport.method(8435445812856312526L, key);
            Object stateValue;
            try {
                stateValue = stateMethod.invoke(settings, stateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            SettingsState state = (SettingsState) stateValue;
            // A null state skips the second row entirely, so the panel then holds only the
            // described check box.
            if (state != null) {
                // The argument list matches layoutCheckBoxRow, and the call uses a null receiver
                // because that method is static.
                Object[] rowArgs = ReflectionSupport.args(settings, layout, horizontalGroup, verticalGroup, state, rowKey);
                Method rowMethod = ReflectionSupport.method(8319234065471288978L, key);
                try {
                    rowMethod.invoke(null, rowArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            return panel;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Appends a check box, its hint and an indented HTML description to the caller's groups. It
     * returns nothing because the caller's layout already owns those groups.
     */
    private void layoutCheckBoxWithDescription(@NotNull long key, @NotNull CollabSettings settings, @NotNull GroupLayout layout,
            @NotNull GroupLayout.ParallelGroup horizontalGroup, @NotNull GroupLayout.SequentialGroup verticalGroup) {
        try {
            long messageKey = key ^ 0x23bb0c9ac81cL;
            long checkBoxKey = key ^ 0x5acf0774de9fL;
            long selectedKey = key ^ 0x1749caa3855cL;
            int selectedKeyHigh = (int) (selectedKey >>> 48);
            int selectedKeyMiddle = (int) (selectedKey << 16 >>> 32);
            int selectedKeyLow = (int) (selectedKey << 48 >>> 48);
            long registerKey = key ^ 0x3c9abb57597L;
            long descriptionKey = key ^ 0x7047e7afd087L;
            long stateKey = key ^ 0x374ef8473ebcL;
            long hintKey = key ^ 0x41b599dc24d5L;
            long offsetKey = key ^ 0x34e191ab2f46L;
            Object[] textArgs = ReflectionSupport.args(messageKey, decode(-721540350 - -2180, 721540350 - 17652, (int) key),
                    new Object[0]);
            Method textMethod = ReflectionSupport.method(-6259912714999863024L, key);
            String text;
            try {
                text = (String) textMethod.invoke(null, textArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Concatenating with an empty string always yields a non-null String argument: a null
            // message would become the four letters null.
            Object[] checkBoxArgs = ReflectionSupport.args(text + "", checkBoxKey);
            Method checkBoxMethod = ReflectionSupport.method(-6133321494504713821L, key);
            JCheckBox checkBox;
            try {
                checkBox = (JCheckBox) checkBoxMethod.invoke(null, checkBoxArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Binds settings to the control: each notified Boolean is pushed into the check box.
            Object[] selectedArgs = ReflectionSupport.args((char) selectedKeyHigh, selectedKeyMiddle, selectedKeyLow,
                    ReflectionSupport.field(-6075696869855748944L, key).get(null),
                    (Consumer<Boolean>) selected -> checkBox.setSelected(selected));
            Method selectedMethod = ReflectionSupport.method(-6187010625695644347L, key);
            try {
                selectedMethod.invoke(settings, selectedArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Binds the control to settings: each click writes isSelected back. setSelected from
            // the consumer above does not fire action events, so values pushed from settings do
            // not loop back into this write.
            checkBox.addActionListener(event -> {
                try {
                    // The lambda uses a constant key, separate from the one in layoutCheckBoxRow,
                    // so its field, method and argument key resolve identically on every click.
                    long lambdaKey = 135669060131945L;
                    Object[] setArgs = ReflectionSupport.args(ReflectionSupport.field(-2340805624013985635L,
                            lambdaKey).get(null), lambdaKey ^ 0x187c0c1826f8L, Boolean.valueOf(checkBox.isSelected()));
                    Method setMethod = ReflectionSupport.method(-2449425494455550085L, lambdaKey);
                    try {
                        setMethod.invoke(settings, setArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            });
            // The finished check box is passed, with its own derived key, to an instance method of
            // this panel.
            Object[] registerArgs = ReflectionSupport.args(registerKey, checkBox);
            Method registerMethod = ReflectionSupport.method(-6144077254810965291L, key);
            try {
                registerMethod.invoke(this, registerArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] descriptionTextArgs = ReflectionSupport.args(messageKey, decode(-721540350 - -2179, -721540350 - -12912, (int) key),
                    new Object[0]);
            Method descriptionTextMethod = ReflectionSupport.method(-6259912714999863024L, key);
            Object descriptionText;
            try {
                descriptionText = descriptionTextMethod.invoke(null, descriptionTextArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The description pane is built from the message text in the platform's medium font.
            Object[] descriptionArgs = ReflectionSupport.args(descriptionText, JBFont.medium(), descriptionKey);
            Method descriptionMethod = ReflectionSupport.method(-6123329621773258506L, key);
            JEditorPane description;
            try {
                description = (JEditorPane) descriptionMethod.invoke(null, descriptionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // BrowserHyperlinkListener hands activated links in the description to the browser.
            description.addHyperlinkListener(new BrowserHyperlinkListener());
            Object[] stateArgs = ReflectionSupport.args(ReflectionSupport.field(-6075728026665446917L,
                    key).get(null), stateKey);
            Method stateMethod = ReflectionSupport.method(-6187730358871618050L, key);
            Object state;
            try {
                state = stateMethod.invoke(settings, stateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            SettingsHint hint = new SettingsHint((SettingsState) state, hintKey);
            // ParallelGroup.addGroup returns the same group, so rowGroup is horizontalGroup
            // itself. The description group added next therefore sits beside the check box row,
            // indented by its leading gap.
            GroupLayout.ParallelGroup rowGroup = horizontalGroup.addGroup(layout.createSequentialGroup().addComponent(checkBox)
                    .addComponent(hint));
            GroupLayout.SequentialGroup descriptionGroup = layout.createSequentialGroup();
            // The argument list matches getCheckBoxTextOffset: the check box plus a key.
            Object[] offsetArgs = ReflectionSupport.args(checkBox, offsetKey);
            Method offsetMethod = ReflectionSupport.method(-6033938921260481341L, key);
            int textOffset;
            try {
                textOffset = (Integer) offsetMethod.invoke(null, offsetArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Indent the description so it lines up with the check box text.
            rowGroup.addGroup(descriptionGroup.addGap(JBUI.scale(textOffset) - description.getInsets().left).addComponent(description));
            // Vertically, the order is a scaled 14 px gap, the check box and hint on one baseline,
            // a scaled 1 px gap, then the description. At a scale of 1.5, the 14 becomes 21.
            verticalGroup.addGap(JBUI.scale(14))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(checkBox)
                    .addComponent(hint)).addGap(JBUI.scale(1)).addComponent(description);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Under DarculaCheckBoxUI, returns the x of the text rectangle the UI computes for this check
     * box, which is where its label text begins. Any other UI falls back to 28. The caller applies
     * JBUI scaling to the result.
     */
    private static int getCheckBoxTextOffset(@NotNull JCheckBox checkBox, long key) {
        ButtonUI ui = checkBox.getUI();
        return ui instanceof DarculaCheckBoxUI ? ((DarculaCheckBoxUI) ui).getTextRect(checkBox).x : 28;
    }

    /**
     * A variant without a description: it appends a bound check box and a hint for the given
     * state, with a scaled 3 px gap above them.
     */
    private static void layoutCheckBoxRow(@NotNull CollabSettings settings, @NotNull GroupLayout layout, @NotNull GroupLayout.ParallelGroup horizontalGroup,
            @NotNull GroupLayout.SequentialGroup verticalGroup, @NotNull SettingsState state, long key) {
        try {
            long messageKey = key ^ 0x3cfd6148f93cL;
            long checkBoxKey = key ^ 0x45896aa6efbfL;
            long selectedKey = key ^ 0x80fa771b47cL;
            int selectedKeyHigh = (int) (selectedKey >>> 48);
            int selectedKeyMiddle = (int) (selectedKey << 16 >>> 32);
            int selectedKeyLow = (int) (selectedKey << 48 >>> 48);
            long hintKey = key ^ 0x5ef3f40e15f5L;
            Object[] textArgs = ReflectionSupport.args(messageKey,
                    decode(-1188280620 - 17456, -1188280620 - 4987, (int) key), new Object[0]);
            Method textMethod = ReflectionSupport.method(-7493904244787292112L, key);
            String text;
            try {
                text = (String) textMethod.invoke(null, textArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] checkBoxArgs = ReflectionSupport.args(text + "", checkBoxKey);
            Method checkBoxMethod = ReflectionSupport.method(-7223193402448977789L, key);
            JCheckBox checkBox;
            try {
                checkBox = (JCheckBox) checkBoxMethod.invoke(null, checkBoxArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // As in the described variant, settings changes are pushed into the check box through
            // a Boolean consumer.
            Object[] selectedArgs = ReflectionSupport.args((char) selectedKeyHigh, selectedKeyMiddle, selectedKeyLow,
                    ReflectionSupport.field(-7309518814945925627L, key).get(null),
                    (Consumer<Boolean>) selected -> checkBox.setSelected(selected));
            Method selectedMethod = ReflectionSupport.method(-7276886966349974427L, key);
            try {
                selectedMethod.invoke(settings, selectedArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Clicks write isSelected back to the settings. Values pushed into the check box with
            // setSelected fire no action event, so they are not written back.
            checkBox.addActionListener(event -> {
                try {
                    long lambdaKey = 73916262301225L;
                    Object[] setArgs = ReflectionSupport.args(ReflectionSupport.field(-4773120656852123320L,
                            lambdaKey).get(null), lambdaKey ^ 0x20261eb444b8L, Boolean.valueOf(checkBox.isSelected()));
                    Method setMethod = ReflectionSupport.method(-4881378458453893829L, lambdaKey);
                    try {
                        setMethod.invoke(settings, setArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            });
            // The hint uses the state passed in by the caller rather than looking one up, which is
            // why the caller skips this method when the state is null.
            SettingsHint hint = new SettingsHint(state, hintKey);
            horizontalGroup.addGroup(layout.createSequentialGroup().addComponent(checkBox).addComponent(hint));
            // Only a scaled 3 px gap precedes this row, tighter than the 14 px used above the
            // described check box.
            verticalGroup.addGap(JBUI.scale(3))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(checkBox)
                    .addComponent(hint));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Decodes the string table entry selected by index and key, caching the result.
    private static String decode(int index, int seed, int key) {
        // slot keeps only the low 16 bits of index ^ key ^ constant and must land in 0..34 for
        // both arrays. Each call site's index and key must therefore match each other; changing
        // one of them alone sends the lookup to another slot or out of range.
        int slot = (index ^ key ^ 0xffff9bcb) & 0xffff;
        // A null cache slot triggers decoding; afterwards the cached string is returned with no
        // further work.
        if (STRING_CACHE[slot] == null) {
            // toCharArray returns a copy, so decoding in place never alters STRINGS. The entry
            // must be non-empty, because chars[0] is read next.
            char[] chars = STRINGS[slot].toCharArray();
            int[] table = {
                    171, 208, 125, 191, 117, 91, 211, 148, 237, 58, 246, 150, 26, 53, 205, 204,
                    188, 100, 20, 8, 217, 239, 116, 224, 132, 105, 174, 57, 42, 50, 129, 206,
                    180, 54, 10, 108, 247, 216, 6, 162, 168, 44, 164, 243, 22, 228, 136, 227,
                    149, 225, 253, 59, 93, 156, 62, 163, 226, 139, 245, 69, 131, 135, 4, 234,
                    186, 235, 77, 155, 166, 222, 41, 45, 97, 19, 17, 251, 95, 218, 142, 21,
                    49, 181, 128, 23, 1, 167, 254, 223, 250, 194, 96, 76, 18, 212, 0, 190,
                    51, 133, 103, 67, 32, 61, 145, 3, 63, 197, 141, 119, 179, 248, 11, 151,
                    35, 198, 124, 38, 231, 176, 66, 138, 143, 200, 71, 214, 114, 175, 86, 111,
                    202, 252, 107, 78, 55, 80, 99, 7, 34, 147, 112, 120, 37, 28, 46, 165,
                    169, 52, 65, 196, 12, 2, 170, 79, 75, 29, 255, 153, 121, 92, 215, 104,
                    241, 146, 9, 94, 72, 25, 159, 85, 157, 220, 236, 201, 177, 195, 242, 48,
                    244, 219, 102, 172, 98, 230, 134, 210, 182, 14, 233, 232, 27, 189, 56, 31,
                    47, 154, 193, 173, 60, 126, 101, 238, 183, 40, 187, 192, 113, 110, 137, 33,
                    88, 203, 87, 39, 152, 24, 213, 130, 249, 207, 106, 83, 74, 229, 30, 36,
                    209, 89, 82, 109, 68, 43, 140, 127, 123, 13, 118, 15, 64, 115, 73, 70,
                    178, 144, 161, 199, 158, 160, 184, 221, 16, 84, 240, 5, 122, 81, 185, 90
            };
            // shift comes from the table, indexed by the low byte of the entry's first character.
            int shift = table[chars[0] & 0xff];
            int mixed = seed ^ key;
            // The two lanes get independent starting keys: the low byte of seed ^ key for even
            // positions and the second byte for odd positions. Each is reduced by shift and
            // wrapped into 0..255; for example, a low byte of 5 with a shift of 20 gives -15,
            // which wraps to 241.
            int evenKey = (mixed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Each character is XOR-ed with its lane key, and then that key is rotated right by 3
            // within 8 bits and mixed with the character just produced. For example, 16 rotates to
            // 2: 16>>>3 is 2, and 16<<5 is 512, which the 0xff mask drops. Since each key depends
            // on earlier output, an entry decodes only from its start, in one pass.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interning makes equal decoded strings share one instance; the cache then holds that
            // instance.
            STRING_CACHE[slot] = new String(chars).intern();
        }
        return STRING_CACHE[slot];
    }

    /**
     * Rethrows any Throwable, checked ones included, without declaring it: the cast to the type
     * variable T is unchecked after erasure. The method never returns normally; its
     * RuntimeException return type only lets callers write throw sneakyThrow(t) so the compiler
     * treats the statement as terminating.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Thirty-five entries, the same count as STRING_CACHE, so every slot decode can produce
        // has a source entry.
        String[] stringArray = new String[35];
        int count = 0;
        String string = "";
        int length = string.length();
        // The first chunk's length is given here; each later length is read from the character
        // that follows the previous chunk.
        char chunkLength = '\u001b';
        int offset = -1;
        int xorKey = 30;
        boolean lastPart = false;
        // Unpacks the length-prefixed chunks of both packed strings into the string table.
        while (true) {
            // offset starts at -1, so this increment makes the first chunk start at 0. After that,
            // offset points at a length character, and this increment steps past it.
            offset++;
            char[] chars = string.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            // The do-while runs at least once, so every chunk must hold at least one character.
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk, and each
                // character is XOR-ed with xorKey ^ mask. In the first part, position 0 uses 30 ^
                // 36, which is 58, and position 7 reuses the same mask.
                switch (index % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 107;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 80;
                        break;
                    default:
                        mask = 126;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                index++;
            } while (index < chars.length);
            stringArray[count++] = new String(chars).intern();
            offset += chunkLength;
            // If data remains, the character at offset gives the next chunk's length and the loop
            // continues within the same part.
            if (offset < length) {
                chunkLength = string.charAt(offset);
                continue;
            }
            // Reaching the end of the second part stops the loop.
            if (lastPart) {
                break;
            }
            // Switches to the second packed part, with its own first chunk length and xorKey 49.
            // Setting lastPart makes the end of this part terminate the loop.
            string = "";
            length = string.length();
            chunkLength = '\u0013';
            offset = -1;
            xorKey = 49;
            lastPart = true;
        }
        STRINGS = stringArray;
        // The cache starts all null, so the first decode of each slot does the work.
        STRING_CACHE = new String[35];
    }
}
