/*
 * Builds the body of a collaboration settings page: an HTML description pane, a layout panel, an
 * options block whose rows are check boxes bound to a CollabSettings model, and a details block
 * that stacks a button bar over a warning label that starts hidden. Nearly every object comes from
 * a Method that ReflectionSupport resolves from a numeric id and a long key. Each such call
 * unwraps InvocationTargetException so the real cause surfaces, and each method's outer catch
 * passes any Throwable on through sneakyThrow. Keys travel between methods as one 64-bit value
 * split into char, int and int parts; each step XORs the key with its own constant. Text is
 * decoded on demand by decryptString from a 31-entry table that the static initializer fills.
 */
package com.intellij.ide.notification.D;

import com.intellij.ide.collab.KeyUtil;
import com.intellij.ide.collab.settings.SettingsBlock;
import com.intellij.ide.collab.settings.model.CollabSettings;
import com.intellij.ide.collab.settings.model.SettingsModel;
import com.intellij.ide.collab.settings.model.SettingsState;
import com.intellij.ide.collab.settings.model.SettingsValue;
import com.intellij.ide.notification.SettingsHint;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.HTMLEditorKitBuilder;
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
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NotNull;

import com.jetbrains.codeWithMe.model.ReflectionSupport;

/**
 * Concrete page for a CollabSettings model; the base class stores the model passed to the
 * constructor, and createContentPanel builds the visible part.
 */
class CollabSettingsPanel
extends BaseSettingsPanel<CollabSettings> {
    /**
     * Segments produced by the static initializer, still encoded; decryptString indexes this
     * array.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache parallel to encodedStrings; a null slot means that entry has not been
     * decoded yet.
     */
    private static final String[] decodedStrings;

    /**
     * Passes the model, a title and a derived key up to BaseSettingsPanel, which keeps only the
     * model.
     */
    CollabSettingsPanel(@NotNull CollabSettings model, long key) {
        // The title is looked up through KeyUtil.message with one XOR-derived key and a string
        // decoded from the table; the base receives a second key derived by a different XOR.
        super(model, KeyUtil.message(key ^ 0x59FFC9DBB296L, CollabSettingsPanel.decryptString(-297791040 - -(char)-11767, -297791040 - -(char)-15257, (int)key)), key ^ 0x965C7B14AA3L);
    }

    /**
     * Builds the full page on a GridBagLayout panel in four rows: the description, the layout
     * panel, the options section, and the details section, which takes the spare height.
     */
    @Override
    @NotNull
    JPanel createContentPanel(char keyHigh, int keyMid, int keyLow) {
        try {
            // Rebuilds the 64-bit key from its parts: keyHigh fills bits 48 to 63, the low 32 bits
            // of keyMid fill bits 16 to 47, and the low 16 bits of keyLow fill bits 0 to 15. For
            // example, keyHigh 0x0001, keyMid 0x00020003 and keyLow 0x0004 give
            // 0x0001000200030004. The shift pair on keyMid drops its sign extension.
            long key = (long)keyHigh << 48 | (long)keyMid << 32 >>> 16 | (long)keyLow << 48 >>> 48;
            // Each later call gets its own key, made by XORing the rebuilt key with a fixed
            // constant, so every step depends on the caller's key.
            long panelKey = key ^ 0x2AE58EC7F00FL;
            long messageKey = key ^ 0x6CFF073214F5L;
            long buttonKey = key ^ 0x21A7021AC1DCL;
            // Splitting is the inverse of the packing above: bits 48 to 63, bits 16 to 47, and
            // bits 0 to 15. The callee can rebuild the same 64-bit value from the three parts.
            int buttonKeyHigh = (int)(buttonKey >>> 48);
            int buttonKeyMid = (int)(buttonKey << 16 >>> 32);
            int buttonKeyLow = (int)(buttonKey << 48 >>> 48);
            long layoutPanelKey = key ^ 0x1C7B5BB56D5BL;
            long listenerKey = key ^ 0x580DC10B59B5L;
            int listenerKeyHigh = (int)(listenerKey >>> 48);
            int listenerKeyMid = (int)(listenerKey << 16 >>> 32);
            int listenerKeyLow = (int)(listenerKey << 48 >>> 48);
            long secondButtonKey = key ^ 0x45B7CC0F35B7L;
            long buttonBarKey = key ^ 0x22472C0D966EL;
            long pairPanelKey = key ^ 0x4E9853943A73L;
            long buttonRowKey = key ^ 0x21B5D61880AFL;
            long optionsSectionKey = key ^ 0x533048938521L;
            long detailsSectionKey = key ^ 0x28F60164569EL;
            // The panel is created through a reflected static factory that receives the
            // GridBagLayout together with a derived key.
            Object[] panelArgs = ReflectionSupport.args(panelKey, new GridBagLayout());
            Method panelMethod = ReflectionSupport.method(8517905222788634010L, key);
            JBPanel panel;
            // Reflection wraps anything the target throws in InvocationTargetException; rethrowing
            // getTargetException passes on the original exception. This pattern repeats after
            // every invoke below.
            try {
                panel = (JBPanel)panelMethod.invoke(null, panelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Each row added later inherits these defaults: it fills both directions, anchors to
            // the top left, and takes horizontal weight 1.0 so the columns stretch with the page
            // width.
            GridBag bag = new GridBag().setDefaultFill(GridBagConstraints.BOTH).setDefaultAnchor(GridBagConstraints.NORTHWEST).setDefaultWeightX(1.0);
            // Message lookups pass messageKey, a decoded table string and an empty argument array
            // to the same reflected static method id. The same shape recurs for the pane text, the
            // label text, the title and the comment.
            Object[] buttonTextArgs = ReflectionSupport.args(messageKey, CollabSettingsPanel.decryptString(548003670 - (char)-26197, -548003670 - -(char)-22369, (int)key), new Object[0]);
            Method buttonTextMethod = ReflectionSupport.method(8487347723271648761L, key);
            Object buttonText;
            try {
                buttonText = buttonTextMethod.invoke(null, buttonTextArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Reads a field of this object through reflection and casts it to CollabSettings. The
            // same field id is read again later, and each read sees the field's value at that
            // moment.
            CollabSettings model = (CollabSettings)ReflectionSupport.field(8517804585103482513L, key).get(this);
            Object[] modelArgs = ReflectionSupport.args(model);
            Method modelMethod = ReflectionSupport.method(8515648102758893892L, key);
            try {
                // A static call that receives only the model, made before any widget is bound to
                // it.
                modelMethod.invoke(null, modelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The button receives the split key parts, the looked-up text and a Runnable that
            // calls model.reset(). The lambda captures the local model read just above.
            Object[] buttonArgs = ReflectionSupport.args((char)buttonKeyHigh, buttonKeyMid, buttonText, (Runnable)() -> model.reset(), buttonKeyLow);
            Method buttonMethod = ReflectionSupport.method(8526141970152184933L, key);
            JButton button;
            try {
                button = (JButton)buttonMethod.invoke(this, buttonArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The description is an HTML viewer whose style is the platform default sheet extended
            // by two more sheets, each loaded from a decoded table entry.
            JEditorPane description = new SwingHelper.HtmlViewerBuilder().create();
            StyleSheet styleSheet = StyleSheetUtil.getDefaultStyleSheet();
            styleSheet.addStyleSheet(StyleSheetUtil.loadStyleSheet(CollabSettingsPanel.decryptString(548003670 - (char)-26194, 548003670 - (char)-24757, (int)key)));
            styleSheet.addStyleSheet(StyleSheetUtil.loadStyleSheet(CollabSettingsPanel.decryptString(548003670 - (char)-26195, 548003670 - (char)-30218, (int)key)));
            // Setting the editor kit replaces the pane's document, so the text must be set after
            // this call or it would be discarded.
            description.setEditorKit(new HTMLEditorKitBuilder().withStyleSheet(styleSheet).build());
            Object[] paneTextArgs = ReflectionSupport.args(messageKey, CollabSettingsPanel.decryptString(548003670 - (char)-26200, 548003670 - (char)-30090, (int)key), new Object[0]);
            Method paneTextMethod = ReflectionSupport.method(8487347723271648761L, key);
            String paneText;
            try {
                paneText = (String)paneTextMethod.invoke(null, paneTextArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            description.setText(paneText);
            // Hyperlinks in the description are handled by BrowserHyperlinkListener, which opens
            // them in a browser.
            description.addHyperlinkListener(new BrowserHyperlinkListener());
            // The argument list here, a single key, matches createLayoutPanel's parameter list.
            Object[] layoutPanelArgs = ReflectionSupport.args(layoutPanelKey);
            Method layoutPanelMethod = ReflectionSupport.method(8118283682352387868L, key);
            JPanel layoutPanel;
            try {
                layoutPanel = (JPanel)layoutPanelMethod.invoke(this, layoutPanelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] labelTextArgs = ReflectionSupport.args(messageKey, CollabSettingsPanel.decryptString(548003670 - (char)-26201, -548003670 - -(char)-31442, (int)key), new Object[0]);
            Method labelTextMethod = ReflectionSupport.method(8487347723271648761L, key);
            String labelText;
            try {
                labelText = (String)labelTextMethod.invoke(null, labelTextArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The label shows a spinning default icon on its leading side, with a 14-pixel empty
            // border above it to separate it from the buttons.
            JLabel warningLabel = new JLabel(labelText, AnimatedIcon.Default.INSTANCE, SwingConstants.LEADING);
            warningLabel.setBorder(JBUI.Borders.emptyTop(14));
            // The label starts hidden, and only the model listener below changes its visibility.
            warningLabel.setVisible(false);
            CollabSettings listenedModel = (CollabSettings)ReflectionSupport.field(8517804585103482513L, key).get(this);
            // Registers a listener on the model: the split key parts, a static field value read by
            // reflection, and a Consumer that receives each SettingsValue update.
            Object[] listenerArgs = ReflectionSupport.args((char)listenerKeyHigh, listenerKeyMid, listenerKeyLow,
                    ReflectionSupport.field(8557582340894847443L, key).get(null),
                    (Consumer<SettingsValue>)update -> {
                try {
                    // The listener builds its own fixed key instead of using the outer one,
                    // because it runs later, outside this call.
                    long lambdaKey = 858968438523L;
                    long stateKey = lambdaKey ^ 0x51161E15E724L;
                    boolean visible = false;
                    // the label is only shown while the reported state says so
                    if (update != null) {
                        Object[] stateArgs = ReflectionSupport.args(stateKey);
                        Method stateMethod = ReflectionSupport.method(3786043053784899936L, lambdaKey);
                        try {
                            // The reflected call on the update returns a Boolean that is unboxed
                            // here; a null return would fail at the unboxing.
                            visible = (Boolean)stateMethod.invoke(update, stateArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    warningLabel.setVisible(visible);
                } catch (Throwable thrown) {
                    // Consumer.accept cannot declare checked exceptions, so any Throwable is
                    // passed on unchanged through sneakyThrow.
                    throw CollabSettingsPanel.sneakyThrow(thrown);
                }
            });
            Method listenerMethod = ReflectionSupport.method(8559686862609897900L, key);
            try {
                listenerMethod.invoke(listenedModel, listenerArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The button bar holds exactly two components: the reset-model button at index 0 and a
            // second button made by a reflected call on this.
            JComponent[] buttons = new JComponent[2];
            buttons[0] = button;
            Object[] secondButtonArgs = ReflectionSupport.args(secondButtonKey);
            Method secondButtonMethod = ReflectionSupport.method(8527130679723217820L, key);
            JButton secondButton;
            try {
                secondButton = (JButton)secondButtonMethod.invoke(this, secondButtonArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            buttons[1] = secondButton;
            // The array is passed as one argument to a static call that returns the bar as a plain
            // Object.
            Object[] buttonBarArgs = ReflectionSupport.args(buttonBarKey, buttons);
            Method buttonBarMethod = ReflectionSupport.method(8505808292123554294L, key);
            Object buttonBar;
            try {
                buttonBar = buttonBarMethod.invoke(null, buttonBarArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The arguments (key, bar, label) match createPairPanel's parameters, which would
            // stack the bar above the warning label.
            Object[] pairPanelArgs = ReflectionSupport.args(pairPanelKey, buttonBar, warningLabel);
            Method pairPanelMethod = ReflectionSupport.method(8117797562302184457L, key);
            JPanel buttonsPanel;
            try {
                buttonsPanel = (JPanel)pairPanelMethod.invoke(null, pairPanelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object context = ReflectionSupport.field(8518465795916051754L, key).get(this);
            SettingsModel sectionModel = (SettingsModel)ReflectionSupport.field(8517804585103482513L, key).get(this);
            JBPanel emptyPanel = new JBPanel();
            // The arguments (key, model, reset button) match buildButtonRow's parameters; there
            // the button only has its enabled state bound.
            Object[] buttonRowArgs = ReflectionSupport.args(buttonRowKey, (CollabSettings)ReflectionSupport.field(8517804585103482513L, key).get(this), button);
            Method buttonRowMethod = ReflectionSupport.method(8117826253418388522L, key);
            Object buttonRow;
            try {
                buttonRow = buttonRowMethod.invoke(this, buttonRowArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The options section is built by a static call from a context field, the model, an
            // empty JBPanel, the button row, two nulls, false and a key.
            Object[] optionsSectionArgs = ReflectionSupport.args(context, sectionModel, emptyPanel, buttonRow, null, null, false, optionsSectionKey);
            Method optionsSectionMethod = ReflectionSupport.method(8598638222336938382L, key);
            SettingsBlock optionsSection;
            try {
                optionsSection = (SettingsBlock)optionsSectionMethod.invoke(null, optionsSectionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Each add starts a new grid line and moves to the next cell. coverLine makes the
            // description and the layout panel span every column.
            panel.add(description, bag.nextLine().next().coverLine());
            panel.add(layoutPanel, bag.nextLine().next().coverLine());
            // Unlike the rows around it, the options section does not call coverLine, so it takes
            // only its own cell.
            panel.add(optionsSection, bag.nextLine().next());
            SettingsModel detailsModel = (SettingsModel)ReflectionSupport.field(8517804585103482513L, key).get(this);
            Object[] titleArgs = ReflectionSupport.args(messageKey, CollabSettingsPanel.decryptString(548003670 - (char)-26198, -548003670 - -(char)-16590, (int)key), new Object[0]);
            Method titleMethod = ReflectionSupport.method(8487347723271648761L, key);
            Object title;
            try {
                title = titleMethod.invoke(null, titleArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] commentArgs = ReflectionSupport.args(messageKey, CollabSettingsPanel.decryptString(548003670 - (char)-26199, 548003670 - (char)-10628, (int)key), new Object[0]);
            Method commentMethod = ReflectionSupport.method(8487347723271648761L, key);
            Object comment;
            try {
                comment = commentMethod.invoke(null, commentArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The details section combines the model, the stacked button panel, a looked-up title,
            // a looked-up comment, three boolean flags, a null and a key.
            Object[] detailsSectionArgs = ReflectionSupport.args(detailsModel, buttonsPanel, title, true, comment, true, null, false, detailsSectionKey);
            Method detailsSectionMethod = ReflectionSupport.method(8518079118578283909L, key);
            SettingsBlock detailsSection;
            try {
                detailsSection = (SettingsBlock)detailsSectionMethod.invoke(this, detailsSectionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // This is the only row given vertical weight, so it absorbs any extra height and keeps
            // the rows above packed at the top. insetTop adds 16 pixels of space above it.
            panel.add(detailsSection, bag.nextLine().next().coverLine().insetTop(16).weighty(1.0));
            return panel;
        } catch (Throwable thrown) {
            // Any failure, including reflection access errors and causes unwrapped above, leaves
            // through sneakyThrow without being wrapped.
            throw CollabSettingsPanel.sneakyThrow(thrown);
        }
    }

    /**
     * Creates a JBPanel through a reflected factory and gives it a GroupLayout. No components are
     * added here, so the groups stay empty when the panel is returned.
     */
    @NotNull
    private JPanel createLayoutPanel(long key) {
        try {
            long panelKey = key ^ 0x6EB042B4212EL;
            // The derived key is split inline into its char, middle and low parts, in the same way
            // as the other methods.
            Object[] panelArgs = ReflectionSupport.args((char)(int)(panelKey >>> 48), (int)(panelKey << 16 >>> 32), (int)(panelKey << 48 >>> 48));
            Method panelMethod = ReflectionSupport.method(1975963377803973926L, key);
            JBPanel panel;
            try {
                panel = (JBPanel)panelMethod.invoke(null, panelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The horizontal axis uses a sequential group, so components would sit side by side;
            // the vertical axis uses a baseline-aligned parallel group, so they would share a text
            // baseline.
            GroupLayout groupLayout = new GroupLayout(panel);
            GroupLayout.SequentialGroup sequentialGroup = groupLayout.createSequentialGroup();
            GroupLayout.ParallelGroup parallelGroup = groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
            groupLayout.setHorizontalGroup(sequentialGroup);
            groupLayout.setVerticalGroup(parallelGroup);
            panel.setLayout(groupLayout);
            return panel;
        } catch (Throwable thrown) {
            throw CollabSettingsPanel.sneakyThrow(thrown);
        }
    }

    /**
     * Stacks top above bottom on a new GroupLayout panel, both aligned to the left edge.
     */
    @NotNull
    private static JPanel createPairPanel(@NotNull long key, @NotNull JComponent top, @NotNull JComponent bottom) {
        try {
            long panelKey = key ^ 0x3C534A957606L;
            int panelKeyHigh = (int)(panelKey >>> 48);
            int panelKeyMid = (int)(panelKey << 16 >>> 32);
            int panelKeyLow = (int)(panelKey << 48 >>> 48);
            Object[] panelArgs = ReflectionSupport.args((char)panelKeyHigh, panelKeyMid, panelKeyLow);
            Method panelMethod = ReflectionSupport.method(5495617338169262606L, key);
            JBPanel panel;
            try {
                panel = (JBPanel)panelMethod.invoke(null, panelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            GroupLayout groupLayout = new GroupLayout(panel);
            panel.setLayout(groupLayout);
            // The horizontal parallel LEADING group aligns both components at the left, each at
            // its own preferred width.
            GroupLayout.ParallelGroup parallelGroup = groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
            GroupLayout.SequentialGroup sequentialGroup = groupLayout.createSequentialGroup();
            groupLayout.setHorizontalGroup(parallelGroup);
            groupLayout.setVerticalGroup(sequentialGroup);
            parallelGroup.addComponent(top).addComponent(bottom);
            // The vertical sequence places top, then bottom, then a gap that can grow from 0 to
            // Short.MAX_VALUE. The gap absorbs extra height, so the two components stay at the top
            // of the panel.
            sequentialGroup.addComponent(top).addComponent(bottom).addGap(0, 0, Short.MAX_VALUE);
            return panel;
        } catch (Throwable thrown) {
            throw CollabSettingsPanel.sneakyThrow(thrown);
        }
    }

    /**
     * Builds a vertical stack of check box rows bound to the model and ties resetButton's enabled
     * state to a model value. The button itself is not added to this panel.
     */
    @NotNull
    private JComponent buildButtonRow(@NotNull long key, @NotNull CollabSettings model, @NotNull JButton resetButton) {
        try {
            long panelKey = key ^ 0x537ECF19CCDAL;
            int panelKeyHigh = (int)(panelKey >>> 48);
            int panelKeyMid = (int)(panelKey << 16 >>> 32);
            int panelKeyLow = (int)(panelKey << 48 >>> 48);
            long listenerKey = key ^ 0x79B81713D91AL;
            int listenerKeyHigh = (int)(listenerKey >>> 48);
            int listenerKeyMid = (int)(listenerKey << 16 >>> 32);
            int listenerKeyLow = (int)(listenerKey << 48 >>> 48);
            long optionKey = key ^ 0x72E34611429EL;
            int optionKeyHigh = (int)(optionKey >>> 48);
            int optionKeyMid = (int)(optionKey << 16 >>> 32);
            int optionKeyLow = (int)(optionKey << 48 >>> 48);
            long stateKey = key ^ 0x59BF25F762FAL;
            long detailKey = key ^ 0x7EC4311A905DL;
            Object[] panelArgs = ReflectionSupport.args((char)panelKeyHigh, panelKeyMid, panelKeyLow);
            Method panelMethod = ReflectionSupport.method(-677732406353839918L, key);
            JBPanel panel;
            try {
                panel = (JBPanel)panelMethod.invoke(null, panelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The horizontal axis is a LEADING parallel group and the vertical axis is a
            // sequential group, so each row added by the helpers lands below the previous one.
            GroupLayout groupLayout = new GroupLayout(panel);
            GroupLayout.ParallelGroup parallelGroup = groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
            GroupLayout.SequentialGroup sequentialGroup = groupLayout.createSequentialGroup();
            groupLayout.setHorizontalGroup(parallelGroup);
            groupLayout.setVerticalGroup(sequentialGroup);
            panel.setLayout(groupLayout);
            // The model listener is given a static field value and a Consumer that enables or
            // disables the reset button. A null Boolean would fail when it is unboxed.
            Object[] listenerArgs = ReflectionSupport.args((char)listenerKeyHigh, listenerKeyMid, listenerKeyLow,
                    ReflectionSupport.field(-583882363977240811L, key).get(null),
                    (Consumer<Boolean>)enabled -> resetButton.setEnabled(enabled));
            Method listenerMethod = ReflectionSupport.method(-692080531492808445L, key);
            try {
                listenerMethod.invoke(model, listenerArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The arguments match addOptionCheckBox's parameter order: key high part, model,
            // layout, parallel group, key middle part, sequential group, key low part.
            Object[] optionArgs = ReflectionSupport.args((char)optionKeyHigh, model, groupLayout, parallelGroup, optionKeyMid, sequentialGroup, optionKeyLow);
            Method optionMethod = ReflectionSupport.method(-1150735660501185061L, key);
            try {
                optionMethod.invoke(this, optionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The returned Object is asked for only after the option row has been added, so when
            // the detail row exists it always comes second.
            Object[] stateArgs = ReflectionSupport.args(ReflectionSupport.field(-582466582058799085L, key).get(null), stateKey);
            Method stateMethod = ReflectionSupport.method(-691677527466389064L, key);
            Object stateValue;
            try {
                stateValue = stateMethod.invoke(model, stateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            SettingsState state = (SettingsState)stateValue;
            // the detail check box only exists when the model reports a state for it
            if (state != null) {
                // The arguments match addDetailCheckBox's parameter order, including the state
                // that was just checked for null.
                Object[] detailArgs = ReflectionSupport.args(model, groupLayout, detailKey, parallelGroup, sequentialGroup, state);
                Method detailMethod = ReflectionSupport.method(-1151791895968876315L, key);
                try {
                    detailMethod.invoke(null, detailArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            return panel;
        } catch (Throwable thrown) {
            throw CollabSettingsPanel.sneakyThrow(thrown);
        }
    }

    /**
     * Adds one check box with a hint beside it and binds the box to the model in both directions.
     * The row is appended to the groups passed in by the caller.
     */
    private void addOptionCheckBox(@NotNull char keyHigh, @NotNull CollabSettings model, @NotNull GroupLayout groupLayout, @NotNull GroupLayout.ParallelGroup parallelGroup, int keyMid, @NotNull GroupLayout.SequentialGroup sequentialGroup, int keyLow) {
        try {
            // Same 64-bit packing as in createContentPanel: the key is rebuilt from a char in the
            // top 16 bits, keyMid in the middle 32 bits and keyLow in the low 16 bits.
            long key = (long)keyHigh << 48 | (long)keyMid << 32 >>> 16 | (long)keyLow << 48 >>> 48;
            long labelKey = key ^ 0x3FA9973BD6C4L;
            long checkBoxKey = key ^ 0x46DD9CD5C047L;
            long listenerKey = key ^ 0xB5B51029B84L;
            int listenerKeyHigh = (int)(listenerKey >>> 48);
            int listenerKeyMid = (int)(listenerKey << 16 >>> 32);
            int listenerKeyLow = (int)(listenerKey << 48 >>> 48);
            long dependencyKey = key ^ 0x1FDB30146B4FL;
            long stateKey = key ^ 0x2B5C63E62064L;
            long hintKey = key ^ 0x5DA7027D3A0DL;
            // The label text is a message lookup with a decoded table key and no format arguments.
            Object[] labelArgs = ReflectionSupport.args(labelKey, CollabSettingsPanel.decryptString(-1331671200 - -14387, 1331671200 - (char)-29272, (int)key), new Object[0]);
            Method labelMethod = ReflectionSupport.method(-5190312122468632632L, key);
            String label;
            try {
                label = (String)labelMethod.invoke(null, labelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Concatenating with an empty string always yields a String, so a null label becomes
            // the text "null" rather than a null argument.
            Object[] checkBoxArgs = ReflectionSupport.args(label + "", checkBoxKey);
            Method checkBoxMethod = ReflectionSupport.method(-5460037810693714053L, key);
            JCheckBox checkBox;
            try {
                checkBox = (JCheckBox)checkBoxMethod.invoke(null, checkBoxArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Model to view: the registered Consumer copies each reported Boolean into the check
            // box selection.
            Object[] listenerArgs = ReflectionSupport.args((char)listenerKeyHigh, listenerKeyMid, listenerKeyLow,
                    ReflectionSupport.field(-5369468375081407093L, key).get(null),
                    (Consumer<Boolean>)selected -> checkBox.setSelected(selected));
            Method listenerMethod = ReflectionSupport.method(-5405640551062496355L, key);
            try {
                listenerMethod.invoke(model, listenerArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // View to model: a user click writes isSelected into the model through a reflected
            // call. setSelected from the listener above fires no action event, so the two bindings
            // do not trigger each other in a loop.
            checkBox.addActionListener(event -> {
                try {
                    long lambdaKey = 70695607779012L;
                    Object[] valueArgs = ReflectionSupport.args(ReflectionSupport.field(-4817735014804216365L, lambdaKey).get(null), lambdaKey ^ 0x2353FCAC4455L, Boolean.valueOf(checkBox.isSelected()));
                    Method valueMethod = ReflectionSupport.method(-4851257153232265770L, lambdaKey);
                    try {
                        valueMethod.invoke(model, valueArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable thrown) {
                    throw CollabSettingsPanel.sneakyThrow(thrown);
                }
            });
            // A reflected call on this receives the check box after both bindings are in place.
            Object[] dependencyArgs = ReflectionSupport.args(dependencyKey, checkBox);
            Method dependencyMethod = ReflectionSupport.method(-5448293040750955507L, key);
            try {
                dependencyMethod.invoke(this, dependencyArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The state returned here may be null; the cast to SettingsState accepts null, and the
            // hint is built from it either way.
            Object[] stateArgs = ReflectionSupport.args(ReflectionSupport.field(-5371586822829315359L, key).get(null), stateKey);
            Method stateMethod = ReflectionSupport.method(-5406333757983583450L, key);
            Object state;
            try {
                state = stateMethod.invoke(model, stateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            SettingsHint hint = new SettingsHint((SettingsState)state, hintKey);
            // Horizontally, the check box and its hint sit side by side in one sequential row
            // inside the caller's parallel group.
            parallelGroup.addGroup(groupLayout.createSequentialGroup().addComponent(checkBox).addComponent(hint));
            // Vertically, each option row follows a scaled 14-pixel gap, and its check box and
            // hint share a text baseline.
            sequentialGroup.addGap(JBUI.scale(14)).addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(checkBox).addComponent(hint));
        } catch (Throwable thrown) {
            throw CollabSettingsPanel.sneakyThrow(thrown);
        }
    }

    /**
     * Adds the second check box row, built and bound in the same way as addOptionCheckBox. The
     * caller has already checked that the state is not null, and this row sits only 3 scaled
     * pixels below the one above.
     */
    private static void addDetailCheckBox(@NotNull CollabSettings model, @NotNull GroupLayout groupLayout, @NotNull long key, @NotNull GroupLayout.ParallelGroup parallelGroup, @NotNull GroupLayout.SequentialGroup sequentialGroup, @NotNull SettingsState state) {
        try {
            long labelKey = key ^ 0x338EE0300407L;
            long checkBoxKey = key ^ 0x4AFAEBDE1284L;
            long listenerKey = key ^ 0x77C26094947L;
            int listenerKeyHigh = (int)(listenerKey >>> 48);
            int listenerKeyMid = (int)(listenerKey << 16 >>> 32);
            int listenerKeyLow = (int)(listenerKey << 48 >>> 48);
            long hintKey = key ^ 0x51807576E8CEL;
            Object[] labelArgs = ReflectionSupport.args(labelKey, CollabSettingsPanel.decryptString(-945014700 + -(char)-7421, 945014700 + (char)-17519, (int)key), new Object[0]);
            Method labelMethod = ReflectionSupport.method(7294497382548481291L, key);
            String label;
            try {
                label = (String)labelMethod.invoke(null, labelArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] checkBoxArgs = ReflectionSupport.args(label + "", checkBoxKey);
            Method checkBoxMethod = ReflectionSupport.method(7419962605683187128L, key);
            JCheckBox checkBox;
            try {
                checkBox = (JCheckBox)checkBoxMethod.invoke(null, checkBoxArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // As with the option box, model updates set the selection. Unboxing means a null
            // Boolean would fail.
            Object[] listenerArgs = ReflectionSupport.args((char)listenerKeyHigh, listenerKeyMid, listenerKeyLow,
                    ReflectionSupport.field(7473498679999489782L, key).get(null),
                    (Consumer<Boolean>)selected -> checkBox.setSelected(selected));
            Method listenerMethod = ReflectionSupport.method(7365710481319971166L, key);
            try {
                listenerMethod.invoke(model, listenerArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // A click writes the new selection back through a reflected call on the model, using a
            // fixed key of its own.
            checkBox.addActionListener(event -> {
                try {
                    long lambdaKey = 107147214209237L;
                    Object[] valueArgs = ReflectionSupport.args(ReflectionSupport.field(4845091574641017468L, lambdaKey).get(null), lambdaKey ^ 0x26CC19EBA44L, Boolean.valueOf(checkBox.isSelected()));
                    Method valueMethod = ReflectionSupport.method(4809279722392806343L, lambdaKey);
                    try {
                        valueMethod.invoke(model, valueArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable thrown) {
                    throw CollabSettingsPanel.sneakyThrow(thrown);
                }
            });
            // The hint is built from the state the caller already checked, so it is never given
            // null here.
            SettingsHint hint = new SettingsHint(state, hintKey);
            parallelGroup.addGroup(groupLayout.createSequentialGroup().addComponent(checkBox).addComponent(hint));
            // The 3-pixel gap is much smaller than the 14-pixel gap above the option row, so this
            // row stays visually grouped with it.
            sequentialGroup.addGap(JBUI.scale(3)).addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(checkBox).addComponent(hint));
        } catch (Throwable thrown) {
            throw CollabSettingsPanel.sneakyThrow(thrown);
        }
    }

    // Decodes one entry of the string table on first use and caches it.
    private static String decryptString(int id, int seed, int key) {
        // The table slot comes from mixing id and key with a constant and keeping the low 16 bits.
        // The caller must produce a value from 0 to 30, since both arrays have 31 entries.
        int index = (id ^ key ^ 0x3107) & 0xFFFF;
        // After the first decode, later calls return the cached interned string.
        if (decodedStrings[index] != null) return decodedStrings[index];
        char[] data = encodedStrings[index].toCharArray();
        // The low byte of the stored first char selects a shift from a fixed table; 255 falls to
        // the default.
        int shift = switch (data[0] & 0xFF) {
            case 0 -> 9;
            case 1 -> 176;
            case 2 -> 190;
            case 3 -> 181;
            case 4 -> 175;
            case 5 -> 108;
            case 6 -> 198;
            case 7 -> 18;
            case 8 -> 179;
            case 9 -> 171;
            case 10 -> 139;
            case 11 -> 92;
            case 12 -> 154;
            case 13 -> 5;
            case 14 -> 73;
            case 15 -> 165;
            case 16 -> 3;
            case 17 -> 12;
            case 18 -> 58;
            case 19 -> 205;
            case 20 -> 246;
            case 21 -> 34;
            case 22 -> 244;
            case 23 -> 85;
            case 24 -> 152;
            case 25 -> 71;
            case 26 -> 163;
            case 27 -> 22;
            case 28 -> 214;
            case 29 -> 202;
            case 30 -> 144;
            case 31 -> 80;
            case 32 -> 155;
            case 33 -> 17;
            case 34 -> 168;
            case 35 -> 207;
            case 36 -> 27;
            case 37 -> 112;
            case 38 -> 49;
            case 39 -> 72;
            case 40 -> 53;
            case 41 -> 136;
            case 42 -> 138;
            case 43 -> 237;
            case 44 -> 183;
            case 45 -> 208;
            case 46 -> 62;
            case 47 -> 107;
            case 48 -> 120;
            case 49 -> 143;
            case 50 -> 63;
            case 51 -> 24;
            case 52 -> 67;
            case 53 -> 220;
            case 54 -> 46;
            case 55 -> 79;
            case 56 -> 247;
            case 57 -> 239;
            case 58 -> 129;
            case 59 -> 88;
            case 60 -> 40;
            case 61 -> 7;
            case 62 -> 6;
            case 63 -> 114;
            case 64 -> 137;
            case 65 -> 135;
            case 66 -> 132;
            case 67 -> 82;
            case 68 -> 103;
            case 69 -> 111;
            case 70 -> 113;
            case 71 -> 69;
            case 72 -> 150;
            case 73 -> 91;
            case 74 -> 33;
            case 75 -> 128;
            case 76 -> 204;
            case 77 -> 31;
            case 78 -> 140;
            case 79 -> 102;
            case 80 -> 166;
            case 81 -> 141;
            case 82 -> 42;
            case 83 -> 36;
            case 84 -> 10;
            case 85 -> 105;
            case 86 -> 50;
            case 87 -> 44;
            case 88 -> 0;
            case 89 -> 1;
            case 90 -> 51;
            case 91 -> 201;
            case 92 -> 230;
            case 93 -> 133;
            case 94 -> 109;
            case 95 -> 90;
            case 96 -> 226;
            case 97 -> 28;
            case 98 -> 254;
            case 99 -> 227;
            case 100 -> 222;
            case 101 -> 60;
            case 102 -> 213;
            case 103 -> 216;
            case 104 -> 159;
            case 105 -> 121;
            case 106 -> 199;
            case 107 -> 99;
            case 108 -> 219;
            case 109 -> 54;
            case 110 -> 41;
            case 111 -> 47;
            case 112 -> 252;
            case 113 -> 196;
            case 114 -> 125;
            case 115 -> 70;
            case 116 -> 221;
            case 117 -> 106;
            case 118 -> 203;
            case 119 -> 156;
            case 120 -> 21;
            case 121 -> 35;
            case 122 -> 68;
            case 123 -> 127;
            case 124 -> 187;
            case 125 -> 20;
            case 126 -> 245;
            case 127 -> 2;
            case 128 -> 250;
            case 129 -> 119;
            case 130 -> 177;
            case 131 -> 225;
            case 132 -> 66;
            case 133 -> 101;
            case 134 -> 134;
            case 135 -> 19;
            case 136 -> 194;
            case 137 -> 123;
            case 138 -> 249;
            case 139 -> 206;
            case 140 -> 104;
            case 141 -> 97;
            case 142 -> 131;
            case 143 -> 98;
            case 144 -> 126;
            case 145 -> 231;
            case 146 -> 234;
            case 147 -> 185;
            case 148 -> 29;
            case 149 -> 37;
            case 150 -> 86;
            case 151 -> 110;
            case 152 -> 56;
            case 153 -> 232;
            case 154 -> 48;
            case 155 -> 145;
            case 156 -> 173;
            case 157 -> 240;
            case 158 -> 61;
            case 159 -> 233;
            case 160 -> 211;
            case 161 -> 84;
            case 162 -> 95;
            case 163 -> 147;
            case 164 -> 74;
            case 165 -> 189;
            case 166 -> 218;
            case 167 -> 188;
            case 168 -> 30;
            case 169 -> 217;
            case 170 -> 253;
            case 171 -> 81;
            case 172 -> 4;
            case 173 -> 164;
            case 174 -> 8;
            case 175 -> 116;
            case 176 -> 170;
            case 177 -> 153;
            case 178 -> 235;
            case 179 -> 78;
            case 180 -> 96;
            case 181 -> 146;
            case 182 -> 25;
            case 183 -> 38;
            case 184 -> 180;
            case 185 -> 192;
            case 186 -> 242;
            case 187 -> 77;
            case 188 -> 255;
            case 189 -> 248;
            case 190 -> 210;
            case 191 -> 157;
            case 192 -> 191;
            case 193 -> 172;
            case 194 -> 212;
            case 195 -> 117;
            case 196 -> 65;
            case 197 -> 251;
            case 198 -> 148;
            case 199 -> 197;
            case 200 -> 223;
            case 201 -> 59;
            case 202 -> 130;
            case 203 -> 64;
            case 204 -> 23;
            case 205 -> 89;
            case 206 -> 158;
            case 207 -> 195;
            case 208 -> 200;
            case 209 -> 16;
            case 210 -> 169;
            case 211 -> 241;
            case 212 -> 76;
            case 213 -> 118;
            case 214 -> 124;
            case 215 -> 100;
            case 216 -> 122;
            case 217 -> 93;
            case 218 -> 167;
            case 219 -> 142;
            case 220 -> 174;
            case 221 -> 238;
            case 222 -> 75;
            case 223 -> 178;
            case 224 -> 243;
            case 225 -> 52;
            case 226 -> 161;
            case 227 -> 182;
            case 228 -> 13;
            case 229 -> 162;
            case 230 -> 186;
            case 231 -> 55;
            case 232 -> 83;
            case 233 -> 26;
            case 234 -> 94;
            case 235 -> 209;
            case 236 -> 43;
            case 237 -> 15;
            case 238 -> 115;
            case 239 -> 57;
            case 240 -> 149;
            case 241 -> 184;
            case 242 -> 228;
            case 243 -> 151;
            case 244 -> 11;
            case 245 -> 39;
            case 246 -> 224;
            case 247 -> 45;
            case 248 -> 193;
            case 249 -> 215;
            case 250 -> 87;
            case 251 -> 14;
            case 252 -> 229;
            case 253 -> 160;
            case 254 -> 236;
            default -> 32;
        };
        // The even-position key is the low byte of seed ^ key minus the shift, wrapped into the
        // range 0 to 255. For example, a low byte of 10 with a shift of 20 gives -10, and adding
        // 0x100 gives 246.
        int lowSeed = (seed ^ key) & 0xFF;
        int evenKey = lowSeed -= shift;
        if (lowSeed < 0) {
            evenKey += 0x100;
        }
        // The odd-position key does the same with bits 8 to 15 of seed ^ key.
        int highSeed = ((seed ^ key) & 0xFFFF) >>> 8;
        int oddKey = highSeed -= shift;
        if (highSeed < 0) {
            oddKey += 0x100;
        }
        int i = 0;
        // Even and odd positions are decoded by two separate running keys, and the first char is
        // decoded along with the rest.
        while (i < data.length) {
            if (i % 2 == 0) {
                data[i] = (char)(data[i] ^ evenKey);
                // After each char, its key rotates right by 3 within 8 bits and is XORed with the
                // decoded char. For example, 0x01 rotates to 0x20. Each char therefore depends on
                // every earlier char at the same parity.
                evenKey = ((evenKey >>> 3 | evenKey << 5) ^ data[i]) & 0xFF;
            } else {
                data[i] = (char)(data[i] ^ oddKey);
                oddKey = ((oddKey >>> 3 | oddKey << 5) ^ data[i]) & 0xFF;
            }
            ++i;
        }
        // The decoded text is interned and stored, so repeat calls for the same index return the
        // same instance.
        CollabSettingsPanel.decodedStrings[index] = new String(data).intern();
        return CollabSettingsPanel.decodedStrings[index];
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T has no effect at run time, so checked exceptions pass through unwrapped.
        // The RuntimeException return type lets callers write "throw" and end the path without a
        // throws clause.
        throw (T)thrown;
    }

    static {
        // Splits the two length-prefixed data blocks into segments and unmasks each one.
        String[] stringArray = new String[31];
        // count is the next free slot in stringArray; all segments across both blocks must total
        // at most 31.
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // segmentLength starts as the fixed length of the first segment in the first block. After
        // that, each segment's length is read from the char just past the previous segment.
        char segmentLength = '\u001f';
        // position starts at -1 because it is incremented before each read. The first segment
        // therefore begins at 0, and later reads skip the length char.
        int position = -1;
        int seed = 36;
        boolean lastBlock = false;
        while (true) {
            ++position;
            // For example, a first length of 31 reads chars 0 to 30; position then moves to 31,
            // the char there gives the next length, and the next segment starts at 32.
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // Each char is XORed with seed ^ mask, where the mask cycles through seven
                // constants by position within the segment.
                switch (i % 7) {
                    case 0: {
                        mask = 102;
                        break;
                    }
                    case 1: {
                        mask = 94;
                        break;
                    }
                    case 2: {
                        mask = 95;
                        break;
                    }
                    case 3: {
                        mask = 117;
                        break;
                    }
                    case 4: {
                        mask = 57;
                        break;
                    }
                    case 5: {
                        mask = 94;
                        break;
                    }
                    default: {
                        mask = 46;
                        break;
                    }
                }
                chars[i] = (char)(chars[i] ^ (seed ^ mask));
                ++i;
            } while (i < chars.length);
            stringArray[count++] = new String(chars).intern();
            // If data remains in the current block, the next length is read at the new position
            // and the loop continues.
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            // When the second block is used up the loop stops, so each block is processed exactly
            // once.
            if (lastBlock) {
                break;
            }
            // Switches to the second block with its own data, first segment length 26 and seed 67.
            data = "";
            dataLength = "".length();
            segmentLength = '\u001a';
            position = -1;
            seed = 67;
            lastBlock = true;
        }
        // The encoded segments are published, and the empty cache array of the same size is
        // created for decryptString.
        encodedStrings = stringArray;
        decodedStrings = new String[31];
    }
}
