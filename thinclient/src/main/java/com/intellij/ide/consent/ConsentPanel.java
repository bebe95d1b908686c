package com.intellij.ide.consent;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.IdeBundle;
import com.intellij.ide.notification.ConsentLinksPanel;
import com.intellij.ide.gdpr.Consent;
import com.intellij.internal.statistic.eventLog.events.FusInputEvent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.AppUIUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.SeparatorWithText;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.scale.ScaleContext;
import com.intellij.util.Alarm;
import com.intellij.util.SVGLoader;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.EdtExecutorService;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBFont;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.product.catalog.ProductInfo;
import com.jetbrains.codeWithMe.model.ReflectionSupport;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.accessibility.AccessibleContext;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConsentPanel extends JPanel implements Disposable {
  private static final Logger LOG;
  private final ConsentHost host;
  private ConsentStore store;
  private ConsentListener listener;
  private final String title;
  private final Runnable callback;
  @Nullable
  private final ConsentWrapper consent;
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Fills the encoded string table; entries are decoded lazily by decodeString.
  static {
    String[] table = new String[39];
    int count = 0;
    String blob = "";
    int blobLength = ""
            .length();
    char chunkLength = '\r';
    int offset = -1;
    chunks: while (true) {
      int seed = 112;
      offset++;
      String chunk = blob.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true) {
        int currentStage = stage;
        int savedStage = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        int limit = charCount;
        char[] buffer = chars;
        int mask = seed;
        int pending;
        if (charCount <= 1) {
          pending = 0;
        } else {
          pending = 1;
        }
        while (true) {
          if (pending != 0) {
            int limitCopy = limit;
            char[] bufferCopy = buffer;
            int maskCopy = mask;
            limit = limitCopy;
            if (limitCopy <= index) {
              String decoded = new String(buffer).intern();
              int finalLimit = limit;
              switch (currentStage) {
                case 0:
                  table[count++] = decoded;
                  if ((offset += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(offset);
                    break;
                  }
                  encodedStrings = table;
                  decodedStrings = new String[39];
                  LOG = Logger.getInstance(ConsentPanel.class);
                  break chunks;
                default:
                  table[count++] = decoded;
                  if ((offset += chunkLength) < blobLength) {
                    chunkLength = blob.charAt(offset);
                    continue chunks;
                  }
                  blob = "";
                  blobLength = "".length();
                  chunkLength = '\u0006';
                  offset = -1;
                  break;
              }
              seed = 79;
              offset++;
              chunk = blob.substring(offset, offset + chunkLength);
              stage = 0;
              break;
            }
            pending = 0;
            continue;
          }
          int maskValue = mask;
          char[] target = buffer;
          int position = index;
          while (true) {
            char[] output = target;
            int outputIndex = position;
            int xorMask = maskValue;
            char current = target[position];
            int salt;
            switch (index % 7) {
              case 0:
                salt = 82;
                break;
              case 1:
                salt = 77;
                break;
              case 2:
                salt = 88;
                break;
              case 3:
                salt = 37;
                break;
              case 4:
                salt = 101;
                break;
              case 5:
                salt = 46;
                break;
              default:
                salt = 86;
                break;
            }
            output[outputIndex] = (char) (current ^ (xorMask ^ salt));
            index++;
            if (mask != 0) {
              pending = 1;
              break;
            }
            maskValue = mask;
            target = buffer;
            position = mask;
          }
        }
      }
    }
  }

  public ConsentPanel(@NotNull ConsentHost host, @NotNull long key, @NotNull Runnable callback, @NotNull @NlsSafe ConsentSource source, @NotNull @NlsSafe String title) {
    super();
    long consentKey = key ^ 0x382f5b866479L;
    long wrapperKey = key ^ 0x401c2d89d730L;
    long listenerKey = key ^ 0x1bf0606a2023L;
    long layoutKey = key ^ 0x59540eb093deL;
    int layoutHigh = (int) (layoutKey >>> 48);
    int layoutMid = (int) (layoutKey << 16 >>> 32);
    int layoutLow = (int) (layoutKey << 48 >>> 48);
    ConsentPage.flowMarker();
    if (host == null) {
      reportNull(2);
    }
    if (callback == null) {
      reportNull(3);
    }
    if (title == null) {
      reportNull(4);
    }
    try {
      this.title = title;
      this.host = host;
      this.callback = callback;
      Object consentValue = source;
      Consent resolvedConsent;
      resolve: {
        InvocationTargetException ex;
        if (key >= 0L) {
          if (consentValue == (ConsentSource) ReflectionSupport.field(4512691950472737220L, key).get(null)) {
            resolvedConsent = null;
            break resolve;
          }
          Object[] consentArgs = ReflectionSupport.args(consentKey);
          Method consentMethod = ReflectionSupport.method(4549191704985837202L, key);
          try {
            consentValue = consentMethod.invoke(null, consentArgs);
          } catch (InvocationTargetException cause) {
            ex = cause;
            throw ex.getTargetException();
          }
        }
        try {
          if (false) {
            throw (InvocationTargetException) null;
          }
          resolvedConsent = (Consent) consentValue;
          break resolve;
        } catch (InvocationTargetException cause) {
          ex = cause;
        }
        throw ex.getTargetException();
      }
      Consent chosenConsent = resolvedConsent;
      ConsentWrapper wrapper;
      try {
        wrapper = chosenConsent != null ? new ConsentWrapper(chosenConsent, wrapperKey) : null;
      } catch (IllegalArgumentException ex) {
        throw passThrough(ex);
      }
      try {
        this.consent = wrapper;
        Object listenerOwner = ReflectionSupport.field(4514071332950686751L, key).get(this);
        Object[] listenerArgs = ReflectionSupport.args(listenerKey, new StoreListener(this));
        Method addListener = ReflectionSupport.method(4548730097800818845L, key);
        try {
          addListener.invoke(listenerOwner, listenerArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
        Object[] layoutArgs = ReflectionSupport.args((char) layoutHigh, source, layoutMid, layoutLow);
        Method layoutMethod = ReflectionSupport.method(4512813733431972232L, key);
        try {
          layoutMethod.invoke(this, layoutArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
        setBackground(JBColor.background());
        Object[] handlerArgs = ReflectionSupport.args(listenerKey, new ParentHandler(this));
        Method addHandler = ReflectionSupport.method(4548730097800818845L, key);
        try {
          addHandler.invoke(host, handlerArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
        if (key >= 0L && com.intellij.ide.consent.FlowState.getState() != 0) {
          ConsentPage.setFlowMarker("");
        }
        return;
      } catch (IllegalArgumentException ex) {
        throw passThrough(ex);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void dispose() {
    try {
      long key = 98019824412431L;
      long checkKey = key ^ 0x7070c26fec5eL;
      long disposeKey = key ^ 0x6bb5875a79caL;
      int disposeHigh = (int) (disposeKey >>> 48);
      int disposeMid = (int) (disposeKey << 16 >>> 32);
      int disposeLow = (int) (disposeKey << 48 >>> 48);
      long storeDisposeKey = key ^ 0x6bb5875a79caL;
      int storeHigh = (int) (storeDisposeKey >>> 48);
      int storeMid = (int) (storeDisposeKey << 16 >>> 32);
      int storeLow = (int) (storeDisposeKey << 48 >>> 48);
      String marker = ConsentPage.flowMarker();
      ConsentStore currentStore;
      storeReady: {
        boolean active;
        storeChecked: {
          wrapperHandled: {
            IllegalArgumentException ex;
            try {
              Object[] checkArgs = ReflectionSupport.args(ReflectionSupport.field(-6584919897013490271L, key).get(this), checkKey);
              Method checkMethod = ReflectionSupport.method(-6584349148011092812L, key);
              try {
                active = (Boolean) checkMethod.invoke(null, checkArgs);
              } catch (InvocationTargetException cause) {
                throw cause.getTargetException();
              }
              if (marker == null) {
                break storeChecked;
              }
              if (!active) {
                break wrapperHandled;
              }
            } catch (IllegalArgumentException cause) {
              try {
                throw passThrough(cause);
              } catch (IllegalArgumentException inner) {
                ex = inner;
                throw passThrough(ex);
              }
            }
            try {
              Object wrapperValue = ReflectionSupport.field(-6584919897013490271L, key).get(this);
              Object[] disposeArgs = ReflectionSupport.args((char) disposeHigh, disposeMid, disposeLow);
              Method disposeMethod = ReflectionSupport.method(-6585307828689641495L, key);
              try {
                disposeMethod.invoke(wrapperValue, disposeArgs);
                break wrapperHandled;
              } catch (InvocationTargetException cause) {
                throw cause.getTargetException();
              }
            } catch (IllegalArgumentException cause) {
              ex = cause;
            }
            throw passThrough(ex);
          }
          try {
            currentStore = (ConsentStore) ReflectionSupport.field(-6584711661005365608L, key).get(this);
            if (marker == null) {
              break storeReady;
            }
            Object[] storeCheckArgs = ReflectionSupport.args(currentStore, checkKey);
            Method storeCheckMethod = ReflectionSupport.method(-6584349148011092812L, key);
            try {
              active = (Boolean) storeCheckMethod.invoke(null, storeCheckArgs);
            } catch (InvocationTargetException ex) {
              throw ex.getTargetException();
            }
          } catch (IllegalArgumentException ex) {
            throw passThrough(ex);
          }
        }
        try {
          if (!active) {
            return;
          }
          currentStore = (ConsentStore) ReflectionSupport.field(-6584711661005365608L, key).get(this);
        } catch (IllegalArgumentException ex) {
          throw passThrough(ex);
        }
      }
      Object[] storeArgs = ReflectionSupport.args((char) storeHigh, storeMid, storeLow);
      Method storeDispose = ReflectionSupport.method(-6586603757562018383L, key);
      ConsentStore storeTarget = currentStore;
      try {
        storeDispose.invoke(storeTarget, storeArgs);
        return;
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void layoutContent(char keyHigh, ConsentSource source, int keyMid, int keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      long headerKey = key ^ 0xa1af023baf9L;
      long titleKey = key ^ 0x26ca1640f52eL;
      long observerKey = key ^ 0x3dc222e5cfcfL;
      long linksKey = key ^ 0x4450bb0c91a0L;
      int linksHigh = (int) (linksKey >>> 48);
      int linksMid = (int) (linksKey << 16 >>> 32);
      int linksLow = (int) (linksKey << 48 >>> 48);
      long secondPageKey = key ^ 0x4908a81ce005L;
      long thirdPageKey = key ^ 0x57988b6291a0L;
      long pageNameKey = key ^ 0x51962f4ae87fL;
      long switchKey = key ^ 0x42a46edab3fdL;
      setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      String marker = ConsentPage.flowMarker();
      c.gridx = 0;
      c.gridy = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.weightx = 1;
      c.insets = JBInsets.emptyInsets();
      c.fill = GridBagConstraints.HORIZONTAL;
      Object[] headerArgs = ReflectionSupport.args(headerKey);
      Method headerMethod = ReflectionSupport.method(-5945524884479046470L, key);
      JComponent headerComponent;
      try {
        headerComponent = (JComponent) headerMethod.invoke(this, headerArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      add(headerComponent, c);
      c.fill = GridBagConstraints.NONE;

      String flow = marker;
      Icon logo = AppUIUtil.loadApplicationIcon(ScaleContext.create(), 48);
      Icon successIcon = AllIcons.General.SuccessLogin;
      JLabel logoLabel = new JLabel();
      String headerText;
      headerResolved: {
        iconHandled: {
          iconAdded: {
            IllegalArgumentException ex;
            try {
              headerText = flow;
              if (keyMid <= 0) {
                break headerResolved;
              }
              if (headerText == null) {
                break iconHandled;
              }
              if (logo == null) {
                break iconAdded;
              }
            } catch (IllegalArgumentException cause) {
              try {
                throw passThrough(cause);
              } catch (IllegalArgumentException inner) {
                ex = inner;
                throw passThrough(ex);
              }
            }
            try {
              c.gridy++;
              c.insets = JBUI
                      .insetsBottom(24);
              logoLabel.setIcon(logo);
              add(logoLabel, c);
              break iconAdded;
            } catch (IllegalArgumentException cause) {
              ex = cause;
            }
            throw passThrough(ex);
          }
          c.gridy++;
          c.insets = JBInsets.emptyInsets();
        }
        Object[] titleArgs = ReflectionSupport.args(ReflectionSupport.field(-5945559518134991866L, key).get(this), titleKey);
        Method titleMethod = ReflectionSupport.method(-5946281446480213923L, key);
        try {
          headerText = (String) titleMethod.invoke(source, titleArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
      }
      String header = headerText;
      JLabel headerLabel = new JLabel(header);
      headerLabel.setFont(JBFont.h1());
      add(headerLabel, c);
      Object observerOwner = ReflectionSupport.field(-5946041639029166143L, key).get(this);
      Object[] observerArgs = ReflectionSupport.args((PageObserver) page -> {
        try {
          long lambdaKey = 111105876137928L;
          Icon pageIcon;
          try {
            pageIcon = page == (ConsentPage) ReflectionSupport.field(-7670591942910229916L, lambdaKey).get(null) ? successIcon : logo;
          } catch (IllegalArgumentException nested) {
            throw passThrough(nested);
          }
          String pageText;
          try {
            logoLabel.setIcon(pageIcon);
            pageText = page == (ConsentPage) ReflectionSupport.field(-7670591942910229916L, lambdaKey).get(null)
                    ? IdeBundle.message(decodeString(-632805960 - 28266, 632805960 + 31996, (int) lambdaKey),
                    new Object[]{(String) ReflectionSupport.field(-7756298165340193497L, lambdaKey).get(this)}) : header;
          } catch (IllegalArgumentException nested) {
            throw passThrough(nested);
          }
          headerLabel.setText(pageText);
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }, observerKey);
      Method observerMethod = ReflectionSupport.method(-5993207769952859288L, key);
      try {
        observerMethod.invoke(observerOwner, observerArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      Object[] linksArgs = ReflectionSupport.args((char) linksHigh, linksMid, linksLow);
      Method linksMethod = ReflectionSupport.method(-5945338648899397812L, key);
      JComponent linksResult;
      try {
        linksResult = (JComponent) linksMethod.invoke(this, linksArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      JComponent linksPage = linksResult;
      Object[] secondArgs = ReflectionSupport.args(secondPageKey);
      Method secondMethod = ReflectionSupport.method(-5945451073700215819L, key);
      JComponent secondResult;
      try {
        secondResult = (JComponent) secondMethod.invoke(this, secondArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      JComponent secondPage = secondResult;
      Object[] thirdArgs = ReflectionSupport.args(thirdPageKey);
      Method thirdMethod = ReflectionSupport.method(-5945767241152985634L, key);
      JComponent thirdResult;
      try {
        thirdResult = (JComponent) thirdMethod.invoke(this, thirdArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      JComponent thirdPage = thirdResult;
      CardLayout layout = new CardLayout();
      JPanel cards = new JPanel(layout);
      switchAttached: {
        attachSwitch: {
          String current;
          sourceChecked: {
            handlerAdded: {
              IllegalArgumentException ex;
              try {
                cards.setOpaque(false);
                cards.add(((ConsentPage) ReflectionSupport.field(-6003882347184536173L, key).get(null)).name(), linksPage);
                cards.add(((ConsentPage) ReflectionSupport.field(-6003962734966604987L, key).get(null)).name(), secondPage);
                cards.add(decodeString(-1841664570 - -8369, 1841664570 - 16072, (int) key), thirdPage);
                Object[] pageArgs = ReflectionSupport.args(ReflectionSupport.field(-5946041639029166143L, key).get(this), pageNameKey);
                Method pageMethod = ReflectionSupport.method(-5945826658545309133L, key);
                String pageName;
                try {
                  pageName = (String) pageMethod.invoke(source, pageArgs);
                } catch (InvocationTargetException cause) {
                  throw cause.getTargetException();
                }
                layout.show(cards, pageName);
                current = flow;
                if (keyLow < 0) {
                  break sourceChecked;
                }
                if (current == null) {
                  break handlerAdded;
                }
                if (source != (ConsentSource) ReflectionSupport.field(-5981053422895194724L, key).get(null)) {
                  break attachSwitch;
                }
              } catch (IllegalArgumentException cause) {
                try {
                  throw passThrough(cause);
                } catch (IllegalArgumentException inner) {
                  ex = inner;
                  throw passThrough(ex);
                }
              }
              try {
                Object handlerOwner = ReflectionSupport.field(-5946041639029166143L, key).get(this);
                Object[] handlerArgs = ReflectionSupport.args(switchKey, new ReturnHandler(this));
                Method handlerMethod = ReflectionSupport.method(-5981329268737891517L, key);
                try {
                  handlerMethod.invoke(handlerOwner, handlerArgs);
                  break handlerAdded;
                } catch (InvocationTargetException cause) {
                  throw cause.getTargetException();
                }
              } catch (IllegalArgumentException cause) {
                ex = cause;
              }
              throw passThrough(ex);
            }
            current = flow;
          }
          if (current != null) {
            break switchAttached;
          }
        }
        PageSwitcher switchListener = new PageSwitcher(this, layout, cards);
        Object switchOwner = ReflectionSupport.field(-5946041639029166143L, key).get(this);
        Object[] switchArgs = ReflectionSupport.args(switchKey, switchListener);
        Method switchMethod = ReflectionSupport.method(-5981329268737891517L, key);
        try {
          switchMethod.invoke(switchOwner, switchArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
        Object pageOwner = ReflectionSupport.field(-5946041639029166143L, key).get(this);
        Object[] pageObserverArgs = ReflectionSupport.args(switchListener, observerKey);
        Method pageObserverMethod = ReflectionSupport.method(-5993207769952859288L, key);
        try {
          pageObserverMethod.invoke(pageOwner, pageObserverArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
      }
      c.gridy++;
      c.fill = GridBagConstraints.BOTH;
      c.weighty = 1.0;
      add(cards, c);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private JComponent createLinkBox(long key) {
    try {
      long observerKey = key ^ 0x48be9ef90904L;
      JBBox box = JBBox.createHorizontalBox();
      box.setMinimumSize(new Dimension(0, 75));
      box.setPreferredSize(new Dimension(0, 75));
      box.setOpaque(false);
      ActionLink backLink = new ActionLink(IdeBundle.message(decodeString(1645845990 - 26967, 1645845990 - 19364, (int) key),
              new Object[0]), event -> {
        try {
          long lambdaKey = 120553200012723L;
          long checkKey = lambdaKey ^ 0x44f2bc1686e2L;
          long actionKey = lambdaKey ^ 0x5f37f9231376L;
          int actionHigh = (int) (actionKey >>> 48);
          int actionMid = (int) (actionKey << 16 >>> 32);
          int actionLow = (int) (actionKey << 48 >>> 48);
          String marker = ConsentPage.flowMarker();
          ConsentStore currentStore;
          storeReady: {
            IllegalArgumentException cause;
            try {
              currentStore = (ConsentStore) ReflectionSupport.field(-3593218139424394204L, lambdaKey).get(this);
              if (marker == null) {
                break storeReady;
              }
              Object[] checkArgs = ReflectionSupport.args(currentStore, checkKey);
              Method checkMethod = ReflectionSupport.method(-3592880916330033656L, lambdaKey);
              boolean active;
              try {
                active = (Boolean) checkMethod.invoke(null, checkArgs);
              } catch (InvocationTargetException inner) {
                throw inner.getTargetException();
              }
              if (!active) {
                return;
              }
            } catch (IllegalArgumentException inner) {
              try {
                throw passThrough(inner);
              } catch (IllegalArgumentException nested) {
                cause = nested;
                throw passThrough(cause);
              }
            }
            try {
              currentStore = (ConsentStore) ReflectionSupport.field(-3593218139424394204L, lambdaKey).get(this);
              break storeReady;
            } catch (IllegalArgumentException inner) {
              cause = inner;
            }
            throw passThrough(cause);
          }
          Object[] actionArgs = ReflectionSupport.args((char) actionHigh, actionMid, actionLow);
          Method actionMethod = ReflectionSupport.method(-3590606653059617011L, lambdaKey);
          ConsentStore target = currentStore;
          try {
            actionMethod.invoke(target, actionArgs);
            return;
          } catch (InvocationTargetException cause) {
            throw cause.getTargetException();
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      backLink.setVisible(false);
      backLink.setBorder(JBUI.Borders.empty(12));
      backLink.setAlignmentX(0.0F);
      backLink.setAlignmentY(0.0F);
      Object observerOwner = ReflectionSupport.field(1694022766352635192L, key).get(this);
      Object[] observerArgs = ReflectionSupport.args(observerKey, new UnsupportedNode(this, backLink));
      Method observerMethod = ReflectionSupport.method(1587244688742062522L, key);
      try {
        observerMethod.invoke(observerOwner, observerArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      box.add(backLink);
      return box;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private JComponent createButtonPanel(long key) {
    try {
      long buttonKey = key ^ 0x5f0e6db62f72L;
      long footerKey = key ^ 0x264f4c0c2bcbL;
      String marker = ConsentPage.flowMarker();
      JPanel thanksPanel = new JPanel(new GridBagLayout());
      thanksPanel.setOpaque(false);
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      String flow = marker;
      Object buttonValue;
      InvocationTargetException ex;
      buttonCreated: {
        wrapperAdded: {
          JPanel strutTarget;
          strutPlaced: {
            IllegalArgumentException cause;
            noWrapper: {
              IllegalArgumentException inner;
              wrapperFailed: {
                try {
                  c.gridy = 0;
                  c.fill = GridBagConstraints.NONE;
                  c.anchor = GridBagConstraints.CENTER;
                  c.weightx = 1.0;
                  c.insets = JBUI.insetsTop(22);
                  strutTarget = this;
                  if (flow == null) {
                    break strutPlaced;
                  }
                  if ((ConsentWrapper) ReflectionSupport.field(5582753740466742417L, key).get(strutTarget) == null) {
                    break noWrapper;
                  }
                } catch (IllegalArgumentException nested) {
                  try {
                    throw passThrough(nested);
                  } catch (IllegalArgumentException deeper) {
                    inner = deeper;
                    break wrapperFailed;
                  }
                }
                try {
                  try {
                    thanksPanel.add((ConsentWrapper) ReflectionSupport.field(5582753740466742417L, key).get(this), c);
                    buttonValue = flow;
                    if (key > 0L) {
                      if (buttonValue == null) {
                        break noWrapper;
                      }
                      break wrapperAdded;
                    }
                    break buttonCreated;
                  } catch (IllegalArgumentException nested) {
                    inner = nested;
                  }
                } catch (IllegalArgumentException nested) {
                  cause = nested;
                  throw passThrough(cause);
                }
              }
              try {
                throw passThrough(inner);
              } catch (IllegalArgumentException nested) {
                cause = nested;
                throw passThrough(cause);
              }
            }
            try {
              strutTarget = thanksPanel;
              break strutPlaced;
            } catch (IllegalArgumentException inner) {
              cause = inner;
            }
            throw passThrough(cause);
          }
          strutTarget.add(Box.createVerticalStrut(40), c);
        }
        c.gridy++;
        c.insets = JBUI
                .insetsTop(26);
        Object[] buttonArgs = ReflectionSupport.args(IdeBundle.message(decodeString(975554010 + (char) -22378, -975554010 - 30891, (int) key),
                new Object[0]), (ActionListener) event -> {
          try {
            long lambdaKey = 105412912139552L;
            long callbackKey = lambdaKey ^ 0x19427253c1f4L;
            Object[] callbackArgs = ReflectionSupport.args((char) (int) (callbackKey >>> 48), (int) (callbackKey << 16 >>> 32), (int) (callbackKey << 48 >>> 48));
            Method callbackMethod = ReflectionSupport.method(-3550177824873996339L, lambdaKey);
            try {
              callbackMethod.invoke(this, callbackArgs);
              return;
            } catch (InvocationTargetException deepest) {
              throw deepest.getTargetException();
            }
          } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
          }
        }, buttonKey);
        Method buttonMethod = ReflectionSupport.method(5582658682639324005L, key);
        try {
          buttonValue = buttonMethod.invoke(null, buttonArgs);
        } catch (InvocationTargetException cause) {
          ex = cause;
          throw ex.getTargetException();
        }
      }
      JButton createdButton;
      try {
        if (false) {
          throw (InvocationTargetException) null;
        }
        createdButton = (JButton) buttonValue;
      } catch (InvocationTargetException cause) {
        ex = cause;
        throw ex.getTargetException();
      }
      JButton backButton = createdButton;
      backButton.setPreferredSize(new JBDimension(121, 38));
      backButton.setMinimumSize(new JBDimension(121, 38));
      thanksPanel.add(backButton, c);
      c.gridy++;
      c.weighty = 1.0;
      c.insets = JBInsets.emptyInsets();
      thanksPanel.add(Box.createGlue(), c);
      c.gridy++;
      c.weighty = 0.0;
      c.anchor = GridBagConstraints.WEST;
      c.insets = JBUI.insets(0, 20, 20, 0);
      ConsentLinksPanel linksPanel = new ConsentLinksPanel((ConsentHost) ReflectionSupport.field(5583939798183235524L, key).get(this), footerKey);
      linksPanel.setOpaque(false);
      thanksPanel.add(linksPanel, c);
      return thanksPanel;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  void runCallback(char keyHigh, int keyMid, int keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      long wrapperKey = key ^ 0x753d0a00d2L;
      String marker = ConsentPage.flowMarker();
      ConsentPanel owner;
      ownerReady: {
        wrapperHandled: {
          IllegalArgumentException ex;
          try {
            owner = this;
            if (marker == null) {
              break ownerReady;
            }
            if ((ConsentWrapper) ReflectionSupport.field(1099353971645720233L, key).get(owner) == null) {
              break wrapperHandled;
            }
          } catch (IllegalArgumentException cause) {
            try {
              throw passThrough(cause);
            } catch (IllegalArgumentException inner) {
              ex = inner;
              throw passThrough(ex);
            }
          }
          try {
            Object wrapperValue = ReflectionSupport.field(1099353971645720233L, key).get(this);
            Object[] wrapperArgs = ReflectionSupport.args(wrapperKey);
            Method wrapperMethod = ReflectionSupport.method(1099629562096412890L, key);
            try {
              wrapperMethod.invoke(wrapperValue, wrapperArgs);
              break wrapperHandled;
            } catch (InvocationTargetException cause) {
              throw cause.getTargetException();
            }
          } catch (IllegalArgumentException cause) {
            ex = cause;
          }
          throw passThrough(ex);
        }
        owner = this;
      }
      ((Runnable) ReflectionSupport.field(1099808806614954513L, key).get(owner)).run();
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private JComponent createFormPanel(long key) {
    try {
      long buttonKey = key ^ 0x419e4ec85ed7L;
      long handlerKey = key ^ 0x153ce5b8225dL;
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setOpaque(false);
      GridBag gridBag = (new GridBag()).setDefaultAnchor(GridBagConstraints.CENTER).setDefaultFill(GridBagConstraints.BOTH).setDefaultWeightX(1.0D).setDefaultInsets(JBInsets.emptyInsets());
      JEditorPane errorMessageLabel = new JEditorPane();
      errorMessageLabel.setEditable(false);
      errorMessageLabel.setContentType(decodeString(425191080 + 14636, -425191080 - 27389, (int) key));
      errorMessageLabel.setOpaque(false);
      errorMessageLabel.addHyperlinkListener(new LinkListener(this, errorMessageLabel));
      errorMessageLabel.setAlignmentX(0.5F);
      JBTextField email = new JBTextField();
      Object[] fieldArgs = ReflectionSupport.args(email);
      Method fieldMethod = ReflectionSupport.method(4386266183221855402L, key);
      try {
        fieldMethod.invoke(null, fieldArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      email.setAlignmentX(0.5F);
      email.getEmptyText().setText(IdeBundle.message(decodeString(425191080 + 14635, -425191080 - 32606, (int) key), new Object[0]));
      email.setOpaque(false);
      email.addKeyListener(new FieldKeyListener(this, email));
      email.getDocument().addDocumentListener(new DocumentWatcher(this, email));
      Object[] submitArgs = ReflectionSupport.args(IdeBundle.message(decodeString(425191080 + 14634, 425191080 + 19272, (int) key), new Object[0]),
              (ActionListener) event -> {
        try {
          long lambdaKey = 80566306865480L;
          Object[] sendArgs = ReflectionSupport.args(lambdaKey ^ 0x145020c5edbeL, email);
          Method sendMethod = ReflectionSupport.method(203586693839407984L, lambdaKey);
          try {
            sendMethod.invoke(this, sendArgs);
            return;
          } catch (InvocationTargetException cause) {
            throw cause.getTargetException();
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }, buttonKey);
      Method submitMethod = ReflectionSupport.method(4385530694068724416L, key);
      JButton createdButton;
      try {
        createdButton = (JButton) submitMethod.invoke(null, submitArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      JButton submitButton = createdButton;
      submitButton.setPreferredSize(new JBDimension(121, 38));
      submitButton.setMinimumSize(new JBDimension(121, 38));
      Object resultOwner = ReflectionSupport.field(4385165979187854945L, key).get(this);
      Object[] resultArgs = ReflectionSupport.args(handlerKey, new SubmitHandler(this, errorMessageLabel, email, submitButton));
      Method resultMethod = ReflectionSupport.method(4422072081405555427L, key);
      try {
        resultMethod.invoke(resultOwner, resultArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      Object inputOwner = ReflectionSupport.field(4385165979187854945L, key).get(this);
      Object[] inputArgs = ReflectionSupport.args(handlerKey, new InputWatcher(this, email));
      Method inputMethod = ReflectionSupport.method(4422072081405555427L, key);
      try {
        inputMethod.invoke(inputOwner, inputArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      panel.add(errorMessageLabel, gridBag.nextLine().next().insets(20, 120, 0, 120));
      panel.add(email, gridBag.nextLine().next().insets(22, 150, 0, 150));
      panel.add(submitButton, gridBag.nextLine().next().insetTop(25).fillCellNone().weightx(0.0D));
      panel.add(Box.createVerticalGlue(), gridBag.nextLine().next().weighty(1.0D));
      return panel;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void sendFeedback(long key, JTextComponent component) {
    try {
      long checkKey = key ^ 0x7440a860a7a7L;
      long errorKey = key ^ 0x10de603eada3L;
      int errorHigh = (int) (errorKey >>> 48);
      int errorMid = (int) (errorKey << 16 >>> 32);
      int errorLow = (int) (errorKey << 48 >>> 48);
      long feedbackKey = key ^ 0x5317c16f1fb3L;
      long serviceKey = key ^ 0x2783da04c1c3L;
      long sendKey = key ^ 0x7f74f0841b4dL;
      String marker = ConsentPage.flowMarker();
      ConsentStore consentsData;
      storeReady: {
        accepted: {
          IllegalArgumentException ex;
          try {
            consentsData = (ConsentStore) ReflectionSupport.field(-1195877697941121695L, key).get(this);
            if (marker == null) {
              break storeReady;
            }
            Object[] checkArgs = ReflectionSupport.args(consentsData, checkKey);
            Method checkMethod = ReflectionSupport.method(-1196069202509140147L, key);
            boolean active;
            try {
              active = (Boolean) checkMethod.invoke(null, checkArgs);
            } catch (InvocationTargetException cause) {
              throw cause.getTargetException();
            }
            if (active) {
              break accepted;
            }
          } catch (IllegalArgumentException cause) {
            try {
              throw passThrough(cause);
            } catch (IllegalArgumentException inner) {
              ex = inner;
              throw passThrough(ex);
            }
          }
          try {
            Object[] errorArgs = ReflectionSupport.args((char) errorHigh, errorMid, errorLow, component,
                    IdeBundle.message(decodeString(1860145440 + 15182, -1860145440 - 16086, (int) key), new Object[0]));
            Method errorMethod = ReflectionSupport.method(-1195923908778478253L, key);
            try {
              errorMethod.invoke(null, errorArgs);
              return;
            } catch (InvocationTargetException cause) {
              throw cause.getTargetException();
            }
          } catch (IllegalArgumentException cause) {
            ex = cause;
          }
          throw passThrough(ex);
        }
        consentsData = (ConsentStore) ReflectionSupport.field(-1195877697941121695L, key).get(this);
      }
      Object[] feedbackArgs = ReflectionSupport.args(component.getText().trim(), feedbackKey);
      Method feedbackMethod = ReflectionSupport.method(-1195743820671866114L, key);
      ConsentStore target = consentsData;
      try {
        feedbackMethod.invoke(target, feedbackArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      Object[] serviceArgs = ReflectionSupport.args(serviceKey);
      Method serviceMethod = ReflectionSupport.method(-1346319407745409120L, key);
      Object service;
      try {
        service = serviceMethod.invoke(null, serviceArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      Object[] sendArgs = ReflectionSupport.args(sendKey);
      Method sendMethod = ReflectionSupport.method(-1195793897905126881L, key);
      try {
        sendMethod.invoke(service, sendArgs);
        return;
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static void setValidationState(char keyHigh, @Nls @Nullable int keyMid, int keyLow, JComponent component, @Nls @Nullable String message) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      String marker = ConsentPage.flowMarker();
      String propertyName;
      String propertyValue;
      resolved: {
        try {
          propertyName = decodeString(249688350 - (char) -28846, -249688350 - -(char) -18078, (int) key);
          propertyValue = message;
          if (marker == null) {
            break resolved;
          }
        } catch (IllegalArgumentException ex) {
          throw passThrough(ex);
        }
        propertyValue = propertyValue != null ? decodeString(249688350 - (char) -28837, 249688350 - (char) -25993, (int) key) : null;
      }
      component.putClientProperty(propertyName, propertyValue);
      component.putClientProperty(decodeString(249688350 - (char) -28836, -249688350 - -(char) -9048, (int) key), message);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private JComponent createLinksPanel(char keyHigh, int keyMid, int keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      long centerKey = key ^ 0x227c835a9cafL;
      long observerKey = key ^ 0x6f4d5d6225dL;
      JPanel panel = new JPanel(new GridBagLayout());
      panel.setOpaque(false);
      GridBag bag = (new GridBag()).setDefaultAnchor(GridBagConstraints.CENTER).setDefaultFill(GridBagConstraints.NONE).setDefaultWeightX(0, 1.0D).setDefaultWeightX(1, 0.0D).setDefaultWeightX(2, 1.0D).setDefaultWeightY(0.0D);
      Object[] centerArgs = ReflectionSupport.args(centerKey);
      Method centerMethod = ReflectionSupport.method(4385011988367747744L, key);
      JComponent centerResult;
      try {
        centerResult = (JComponent) centerMethod.invoke(this, centerArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      JComponent stubLabel = centerResult;
      JLabel linkLabel = new JLabel(IdeBundle.message(decodeString(691394250 + 18707, 691394250 + (char) -23745, (int) key), new Object[0]));
      linkLabel.setForeground((Color) ReflectionSupport.field(4384888697221294171L, key).get(null));
      ActionLink link = new ActionLink(IdeBundle.message(decodeString(691394250 + 18706, 691394250 + (char) -29684, (int) key),
              new Object[0]), event -> {
        try {
          long lambdaKey = 42463429094370L;
          ExecutorService appExecutorService = AppExecutorUtil.getAppExecutorService();
          Object[] submitArgs = ReflectionSupport.args((Runnable) () -> {
            try {
              long innerKey = 90822679554631L;
              long urlKey = innerKey ^ 0x7629b5a4d0c1L;
              try {
                Object[] urlArgs = ReflectionSupport.args(urlKey);
                Method urlMethod = ReflectionSupport.method(7498970573478666193L, innerKey);
                String url;
                try {
                  url = (String) urlMethod.invoke(null, urlArgs);
                } catch (InvocationTargetException inner) {
                  throw inner.getTargetException();
                }
                BrowserUtil.browse(url);
              } catch (IOException inner) {
                ((Logger) ReflectionSupport.field(7628350078673718074L, innerKey).get(null))
                        .error(decodeString(1301131890 - 26532, -1301131890 - -(char) -22117, (int) innerKey), inner);
              }
            } catch (Throwable thrown) {
              throw sneakyThrow(thrown);
            }
          });
          Method submitMethod = ReflectionSupport.method(7649131442657225808L, lambdaKey);
          try {
            submitMethod.invoke(appExecutorService, submitArgs);
            return;
          } catch (InvocationTargetException cause) {
            throw cause.getTargetException();
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      ActionLink jbLinkComponent = new ActionLink(IdeBundle.message(decodeString(691394250 + 18705, -691394250 + -(char) -28408,
              (int) key), new Object[0]),
              event -> BrowserUtil.browse(decodeString(-1177795020 - 27181, -1177795020 - 21925, (int) 102493921737871L)));
      JLabel issue = new JLabel(IdeBundle.message(decodeString(691394250 + 18704, -691394250 - 13630, (int) key),
              new Object[0]), AnimatedIcon.Default.INSTANCE, SwingConstants.LEADING);
      ActionLink issueLink = new ActionLink(IdeBundle.message(decodeString(691394250 + 18703, 691394250 + 30925, (int) key),
              new Object[0]), event -> {
        try {
          long lambdaKey = 7328655950629L;
          long checkKey = lambdaKey ^ 0x2ffc93500874L;
          long disposeKey = lambdaKey ^ 0x3439d6659de0L;
          int disposeHigh = (int) (disposeKey >>> 48);
          int disposeMid = (int) (disposeKey << 16 >>> 32);
          int disposeLow = (int) (disposeKey << 48 >>> 48);
          long serviceKey = lambdaKey ^ 0x7c3fe1346e10L;
          long actionKey = lambdaKey ^ 0x401ee3cf7843L;
          int actionHigh = (int) (actionKey >>> 48);
          int actionMid = (int) (actionKey << 16 >>> 32);
          int actionLow = (int) (actionKey << 48 >>> 48);
          long reloadKey = lambdaKey ^ 0x75947223231eL;
          String marker = ConsentPage.flowMarker();
          ConsentPanel owner;
          ownerReady: {
            wrapperHandled: {
              IllegalArgumentException cause;
              try {
                owner = this;
                if (marker == null) {
                  break ownerReady;
                }
                Object[] checkArgs = ReflectionSupport.args(ReflectionSupport.field(4663466082561165707L, lambdaKey).get(owner), checkKey);
                Method checkMethod = ReflectionSupport.method(4662895607178379422L, lambdaKey);
                boolean active;
                try {
                  active = (Boolean) checkMethod.invoke(null, checkArgs);
                } catch (InvocationTargetException inner) {
                  throw inner.getTargetException();
                }
                if (!active) {
                  break wrapperHandled;
                }
              } catch (IllegalArgumentException inner) {
                try {
                  throw passThrough(inner);
                } catch (IllegalArgumentException nested) {
                  cause = nested;
                  throw passThrough(cause);
                }
              }
              try {
                Object wrapperValue = ReflectionSupport.field(4663466082561165707L, lambdaKey).get(this);
                Object[] disposeArgs = ReflectionSupport.args((char) disposeHigh, disposeMid, disposeLow);
                Method disposeMethod = ReflectionSupport.method(4662939648927284163L, lambdaKey);
                try {
                  disposeMethod.invoke(wrapperValue, disposeArgs);
                  break wrapperHandled;
                } catch (InvocationTargetException inner) {
                  throw inner.getTargetException();
                }
              } catch (IllegalArgumentException inner) {
                cause = inner;
              }
              throw passThrough(cause);
            }
            Object[] serviceArgs = ReflectionSupport.args(serviceKey);
            Method serviceMethod = ReflectionSupport.method(4792870268226662515L, lambdaKey);
            Object service;
            try {
              service = serviceMethod.invoke(null, serviceArgs);
            } catch (InvocationTargetException cause) {
              throw cause.getTargetException();
            }
            Object[] actionArgs = ReflectionSupport.args((char) actionHigh, actionMid, actionLow);
            Method actionMethod = ReflectionSupport.method(4715799733765325683L, lambdaKey);
            try {
              actionMethod.invoke(service, actionArgs);
              owner = this;
            } catch (InvocationTargetException cause) {
              throw cause.getTargetException();
            }
          }
          Object reloadTarget = ReflectionSupport.field(4663266240165954061L, lambdaKey).get(owner);
          Object[] reloadArgs = ReflectionSupport.args(true, reloadKey, null);
          Method reloadMethod = ReflectionSupport.method(4698300837909707887L, lambdaKey);
          try {
            reloadMethod.invoke(reloadTarget, reloadArgs);
            return;
          } catch (InvocationTargetException cause) {
            throw cause.getTargetException();
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      JBBox gdprBox = JBBox.createHorizontalBox();
      gdprBox.add(issue);
      gdprBox.add(Box.createHorizontalStrut(5));
      gdprBox.add(issueLink);
      gdprBox.setVisible(false);
      Object observerOwner = ReflectionSupport.field(4385150275987488353L, key).get(this);
      Object[] observerArgs = ReflectionSupport.args(observerKey, new BoxUpdater(this, gdprBox));
      Method observerMethod = ReflectionSupport.method(4422052048870552291L, key);
      try {
        observerMethod.invoke(observerOwner, observerArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      JBBox slackBox = JBBox.createHorizontalBox();
      slackBox.add(linkLabel);
      slackBox.add(Box.createHorizontalStrut(5));
      slackBox.add(link);
      slackBox.setBorder(JBUI.Borders.empty());
      panel.add(Box.createHorizontalGlue(), bag.nextLine().next());
      panel.add(stubLabel, bag.next().insets(JBUI.insetsTop(32)));
      panel.add(Box.createHorizontalGlue(), bag.next());
      panel.add(slackBox, bag.nextLine().next().coverLine(3).insetTop(22));
      panel.add(gdprBox, bag.nextLine().next().coverLine(3).insetTop(25));
      panel.add(Box.createVerticalGlue(), bag.nextLine().next().coverLine(3).weighty(1.0D));
      panel.add(jbLinkComponent, bag.nextLine().next().coverLine(3).insetBottom(16));
      return panel;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static boolean isAccepted(ConsentChoice consent, long key) {
    try {
      long checkKey = key ^ 0x58789585fdf4L;
      String marker = ConsentPage.flowMarker();
      boolean accepted;
      rejected: {
        ConsentChoice current;
        try {
          current = consent;
          if (marker != null) {
            if (current == null) {
              break rejected;
            }
            current = consent;
          }
        } catch (IllegalArgumentException ex) {
          throw passThrough(ex);
        }
        try {
          Object[] checkArgs = ReflectionSupport.args(checkKey);
          Method checkMethod = ReflectionSupport.method(5214647941803681551L, key);
          ConsentChoice target = current;
          try {
            accepted = (Boolean) checkMethod.invoke(target, checkArgs);
          } catch (InvocationTargetException ex) {
            throw ex.getTargetException();
          }
          if (marker == null) {
            return accepted;
          }
          if (!accepted) {
            return true;
          }
        } catch (IllegalArgumentException ex) {
          throw passThrough(ex);
        }
      }
      accepted = false;
      return accepted;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NotNull
  private JComponent createOptionsPanel(long key) {
    try {
      long buttonKey = key ^ 0x702afdfcc278L;
      long loadKey = key ^ 0x5b30985f2dbfL;
      int loadHigh = (int) (loadKey >>> 48);
      int loadMid = (int) (loadKey << 16 >>> 32);
      int loadLow = (int) (loadKey << 48 >>> 48);
      JPanel optionsPanel = new JPanel(new GridBagLayout());
      optionsPanel.setOpaque(false);
      optionsPanel.setBorder(JBUI.Borders.empty());
      GridBag gb = (new GridBag()).setDefaultWeightX(1.0D).setDefaultFill(GridBagConstraints.HORIZONTAL).setDefaultPaddingX(0).setDefaultInsets(JBUI.emptyInsets());
      Object[] buttonArgs = ReflectionSupport.args(IdeBundle.message(decodeString(-1435740780 - -11747, 1435740780 - 20680, (int) key), new Object[0]),
              (ActionListener) event -> {
        try {
          long lambdaKey = 96052957550898L;
          long clickKey = lambdaKey ^ 0x841ae887e19L;
          Object[] clickArgs = ReflectionSupport.args((char) (int) (clickKey >>> 48), (int) (clickKey << 16 >>> 32), (int) (clickKey << 48 >>> 48), null,
                  event);
          Method clickMethod = ReflectionSupport.method(1921038584821690390L, lambdaKey);
          try {
            clickMethod.invoke(this, clickArgs);
            return;
          } catch (InvocationTargetException cause) {
            throw cause.getTargetException();
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }, buttonKey);
      Method buttonMethod = ReflectionSupport.method(-6884955605082210705L, key);
      JButton submit;
      try {
        submit = (JButton) buttonMethod.invoke(null, buttonArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      try {
        submit.setPreferredSize(new JBDimension(230, 38));
        submit.setMinimumSize(new JBDimension(230, 38));
        optionsPanel.add(submit, gb.nextLine().next());
        Object[] loadArgs = ReflectionSupport.args((char) loadHigh, loadMid, (Consumer<List>) panels -> {
          try {
            long lambdaKey = 59685483784910L;
            long captionKey = lambdaKey ^ 0x1e6f3672709cL;
            long boxKey = lambdaKey ^ 0x2287518b1ed6L;
            Object[] emptyArgs = ReflectionSupport.noArgs();
            Method isEmptyMethod = ReflectionSupport.method(3121726355213223935L, lambdaKey);
            boolean empty;
            try {
              empty = (Boolean) isEmptyMethod.invoke(panels, emptyArgs);
            } catch (InvocationTargetException cause) {
              throw cause.getTargetException();
            }
            if (!empty) {
              Object[] captionArgs = ReflectionSupport.args(captionKey);
              Method captionMethod = ReflectionSupport.method(2980903408879567021L, lambdaKey);
              JComponent caption;
              try {
                caption = (JComponent) captionMethod.invoke(null, captionArgs);
              } catch (InvocationTargetException cause) {
                throw cause.getTargetException();
              }
              optionsPanel.add(caption, gb.nextLine().next().insets(5, 0, 5, 0));
              Object[] boxArgs = ReflectionSupport.args(boxKey);
              Method boxMethod = ReflectionSupport.method(2981030224656622653L, lambdaKey);
              JBBox boxResult;
              try {
                boxResult = (JBBox) boxMethod.invoke(null, boxArgs);
              } catch (InvocationTargetException cause) {
                throw cause.getTargetException();
              }
              JBBox productsBox = boxResult;
              panels.forEach((Consumer<Pair>) consentPair -> {
                try {
                  long itemKey = 132336657326061L;
                  long productKey = itemKey ^ 0xab51205a58dL;
                  String marker = ConsentPage.flowMarker();
                  spacerAdded: {
                    IllegalArgumentException inner;
                    try {
                      if (marker == null) {
                        return;
                      }
                      if (productsBox.getComponentCount() <= 0) {
                        break spacerAdded;
                      }
                    } catch (IllegalArgumentException nested) {
                      try {
                        throw passThrough(nested);
                      } catch (IllegalArgumentException deeper) {
                        inner = deeper;
                        throw passThrough(inner);
                      }
                    }
                    try {
                      productsBox.add(Box.createHorizontalGlue());
                      break spacerAdded;
                    } catch (IllegalArgumentException nested) {
                      inner = nested;
                    }
                    throw passThrough(inner);
                  }
                  Object[] productArgs = ReflectionSupport.args(productKey, (ProductInfo) consentPair.first, (Image) consentPair.second);
                  Method productMethod = ReflectionSupport.method(6662941615812432474L, itemKey);
                  JComponent productButton;
                  try {
                    productButton = (JComponent) productMethod.invoke(this, productArgs);
                  } catch (InvocationTargetException inner) {
                    throw inner.getTargetException();
                  }
                  productsBox.add(productButton);
                } catch (Throwable thrown) {
                  throw sneakyThrow(thrown);
                }
              });
              optionsPanel.add(productsBox, gb.nextLine().next());
              revalidate();
            }
          } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
          }
        }, loadLow);
        Method loadMethod = ReflectionSupport.method(-6885891766552584748L, key);
        try {
          loadMethod.invoke(this, loadArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
        if (key >= 0L && optionsPanel == null) {
          Object[] failArgs = ReflectionSupport.args(5);
          Method failMethod = ReflectionSupport.method(-6885814133716220617L, key);
          try {
            failMethod.invoke(null, failArgs);
          } catch (InvocationTargetException ex) {
            throw ex.getTargetException();
          }
        }
        return optionsPanel;
      } catch (IllegalArgumentException ex) {
        throw passThrough(ex);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NotNull
  private static JBBox createBox(long key) {
    try {
      SpacerBox box = new SpacerBox(0);
      try {
        if (key > 0L && box == null) {
          Object[] failArgs = ReflectionSupport.args(6);
          Method failMethod = ReflectionSupport.method(4003292834119783113L, key);
          try {
            failMethod.invoke(null, failArgs);
          } catch (InvocationTargetException ex) {
            throw ex.getTargetException();
          }
        }
        return box;
      } catch (IllegalArgumentException ex) {
        throw passThrough(ex);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private JComponent createProductButton(long key, ProductInfo product, Image img) {
    try {
      long nameKey = key ^ 0x4972f64b4e23L;
      JButton button = new IconButton(this);
      Icon chosenIcon;
      iconChosen: {
        try {
          AccessibleContext accessibleContext = button.getAccessibleContext();
          Object[] nameArgs = ReflectionSupport.args(nameKey);
          Method nameMethod = ReflectionSupport.method(-434295394535380290L, key);
          String name;
          try {
            name = (String) nameMethod.invoke(product, nameArgs);
          } catch (InvocationTargetException ex) {
            throw ex.getTargetException();
          }
          accessibleContext.setAccessibleName(name);
          if (img != null) {
            chosenIcon = new ImageIcon(img);
            break iconChosen;
          }
        } catch (IllegalArgumentException ex) {
          throw passThrough(ex);
        }
        chosenIcon = AllIcons.General.NotificationWarning;
      }
      Icon icon = chosenIcon;
      button.setIcon(icon);
      button.setOpaque(false);
      button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      button.setContentAreaFilled(false);
      button.addActionListener(event -> {
        try {
          long lambdaKey = 130939339126096L;
          long clickKey = lambdaKey ^ 0x280b0c29d27bL;
          Object[] clickArgs = ReflectionSupport.args((char) (int) (clickKey >>> 48), (int) (clickKey << 16 >>> 32), (int) (clickKey << 48 >>> 48), product,
                  event);
          Method clickMethod = ReflectionSupport.method(-5275186170308060044L, lambdaKey);
          try {
            clickMethod.invoke(this, clickArgs);
            return;
          } catch (InvocationTargetException cause) {
            throw cause.getTargetException();
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      final Dimension xsButtonDimension = button.getPreferredSize();
      xsButtonDimension.width = 30;
      button.setPreferredSize(xsButtonDimension);
      return button;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void loadIconsAsync(char keyHigh, int keyMid, Consumer consumer, int keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      long requestKey = key ^ 0x5f4231a140d1L;
      Object source = ReflectionSupport.field(-8229387423252672655L, key).get(this);
      Object[] requestArgs = ReflectionSupport.args(requestKey);
      Method requestMethod = ReflectionSupport.method(-8228480605892349953L, key);
      Object request;
      try {
        request = requestMethod.invoke(source, requestArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      Object[] timeoutArgs = ReflectionSupport.args(5000L, TimeUnit.MILLISECONDS);
      Method timeoutMethod = ReflectionSupport.method(-8232169942678777853L, key);
      Object limited;
      try {
        limited = timeoutMethod.invoke(request, timeoutArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      Object[] fallbackArgs = ReflectionSupport.args((Function<Throwable, List>) throwable -> {
        try {
          long lambdaKey = 91316480482627L;
          Object[] emptyArgs = ReflectionSupport.noArgs();
          Method emptyMethod = ReflectionSupport.method(-7142704255270525728L, lambdaKey);
          try {
            return (List) emptyMethod.invoke(null, emptyArgs);
          } catch (InvocationTargetException inner) {
            throw inner.getTargetException();
          }
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      Method fallbackMethod = ReflectionSupport.method(-8232288239662792040L, key);
      Object guarded;
      try {
        guarded = fallbackMethod.invoke(limited, fallbackArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      Object[] mapArgs = ReflectionSupport.args((Function<List, List>) products -> ContainerUtil.map(products,
              product -> loadIconPair((ProductInfo) product)), AppExecutorUtil.getAppExecutorService());
      Method mapMethod = ReflectionSupport.method(-8232032753863021446L, key);
      Object mapped;
      try {
        mapped = mapMethod.invoke(guarded, mapArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      Object[] acceptArgs = ReflectionSupport.args(consumer, EdtExecutorService.getInstance());
      Method acceptMethod = ReflectionSupport.method(-8343687152932016749L, key);
      try {
        acceptMethod.invoke(mapped, acceptArgs);
        return;
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static Image loadIcon(char keyHigh, int keyMid, int keyLow, ProductInfo product) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      long darkKey = key ^ 0x6a1e72cad73dL;
      long lightKey = key ^ 0x53e929ece464L;
      String marker = ConsentPage.flowMarker();
      boolean underDarcula = UIUtil.isUnderDarcula();
      String flow = marker;
      String iconUrl;
      urlResolved: {
        try {
          if (underDarcula) {
            Object[] darkArgs = ReflectionSupport.args(darkKey);
            Method darkMethod = ReflectionSupport.method(-3309325682710448617L, key);
            try {
              iconUrl = (String) darkMethod.invoke(product, darkArgs);
              break urlResolved;
            } catch (InvocationTargetException ex) {
              throw ex.getTargetException();
            }
          }
        } catch (IOException ex) {
          throw passThrough(ex);
        }
        Object[] lightArgs = ReflectionSupport.args(lightKey);
        Method lightMethod = ReflectionSupport.method(-3309402864056268974L, key);
        try {
          iconUrl = (String) lightMethod.invoke(product, lightArgs);
        } catch (InvocationTargetException ex) {
          throw ex.getTargetException();
        }
      }
      String url = iconUrl;
      try {
        String content;
        inlineContent: {
          IOException ex;
          failed: {
            try {
              if (false) {
                throw (IOException) null;
              }
              content = url;
              String comparison = flow;
              if (keyHigh >= '\0') {
                if (comparison == null) {
                  break inlineContent;
                }
                try {
                  if (false) {
                    throw (IOException) null;
                  }
                  comparison = decodeString(1090109190 - (char) -12799, 1090109190 - (char) -14358, (int) key);
                } catch (IOException cause) {
                  ex = cause;
                  break failed;
                }
              }
              try {
                if (false) {
                  throw (IOException) null;
                }
                if (content.equals(comparison)) {
                  content = decodeString(1090109190 - (char) -12798, 1089978120 + (char) -2091, (int) key);
                  break inlineContent;
                }
              } catch (IOException cause) {
                ex = cause;
                break failed;
              }
            } catch (IOException cause) {
              try {
                throw passThrough(cause);
              } catch (IOException inner) {
                ex = inner;
                break failed;
              }
            }
            return SVGLoader.load(new URL(url), 1.0F);
          }
          throw passThrough(ex);
        }
        String svgText = content;
        return SVGLoader.load(new ByteArrayInputStream(svgText.getBytes(StandardCharsets.UTF_8)), 1.0F);
      } catch (IOException ex) {
        ((Logger) ReflectionSupport.field(-3309772687389347594L, key).get(null))
                .warn(decodeString(1090109190 - (char) -12801, 1090109190 - (char) -722, (int) key) + url, ex);
      } catch (Exception ex) {
        ((Logger) ReflectionSupport.field(-3309772687389347594L, key).get(null))
                .error(decodeString(1090109190 - (char) -12800, -1090109190 - -(char) -14083, (int) key), ex);
      }
      return null;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void handleItemClick(char keyHigh, int keyMid, int keyLow, ProductInfo product, ActionEvent event) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      long selectKey = key ^ 0x6b2ac8dfec87L;
      long idKey = key ^ 0x43fec4d932eL;
      long loggerKey = key ^ 0x258808394a1eL;
      long logKey = key ^ 0x3f4c97640ae5L;
      int logHigh = (int) (logKey >>> 48);
      int logMid = (int) (logKey << 16 >>> 32);
      int logLow = (int) (logKey << 48 >>> 48);
      String marker = ConsentPage.flowMarker();
      Object tracker = ReflectionSupport.field(7257944733155386883L, key).get(this);
      Object[] selectArgs = ReflectionSupport.args(selectKey, product);
      Method selectMethod = ReflectionSupport.method(7311641995780940423L, key);
      String flow;
      try {
        selectMethod.invoke(tracker, selectArgs);
        flow = marker;
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      String productId;
      idResolved: {
        Object idValue;
        InvocationTargetException ex;
        idFetched: {
          fetchId: {
            productPresent: {
              IllegalArgumentException cause;
              try {
                idValue = product;
                if (keyHigh < '\0') {
                  break idFetched;
                }
                if (flow == null) {
                  break fetchId;
                }
                if (idValue != null) {
                  break productPresent;
                }
              } catch (IllegalArgumentException inner) {
                try {
                  throw passThrough(inner);
                } catch (IllegalArgumentException nested) {
                  cause = nested;
                  throw passThrough(cause);
                }
              }
              try {
                productId = decodeString(-1126022370 - -1155, -1126022370 - 13353, (int) key);
                break idResolved;
              } catch (IllegalArgumentException inner) {
                cause = inner;
              }
              throw passThrough(cause);
            }
            idValue = product;
          }
          Object[] idArgs = ReflectionSupport.args(idKey);
          Method idMethod = ReflectionSupport.method(7216653544217695982L, key);
          Object idOwner = idValue;
          try {
            idValue = idMethod.invoke(idOwner, idArgs);
          } catch (InvocationTargetException cause) {
            ex = cause;
            throw ex.getTargetException();
          }
        }
        try {
          if (false) {
            throw (InvocationTargetException) null;
          }
          productId = (String) idValue;
          break idResolved;
        } catch (InvocationTargetException cause) {
          ex = cause;
        }
        throw ex.getTargetException();
      }
      String vendor = productId;
      Object[] loggerArgs = ReflectionSupport.args(loggerKey);
      Method loggerMethod = ReflectionSupport.method(7389821680725742717L, key);
      Object eventLogger;
      try {
        eventLogger = loggerMethod.invoke(null, loggerArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      Object[] logArgs = ReflectionSupport.args((char) logHigh, logMid, logLow, ReflectionSupport.field(7257893412292955868L, key).get(null),
              ReflectionSupport.field(7258049313510535008L, key).get(null), vendor, FusInputEvent.from(event));
      Method logMethod = ReflectionSupport.method(7311864240990622724L, key);
      try {
        logMethod.invoke(eventLogger, logArgs);
        return;
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @NotNull
  private static JComponent createCaption(long key) {
    try {
      SeparatorWithText separatorWithText = new SeparatorWithText();
      String marker = ConsentPage.flowMarker();
      separatorWithText.setCaption(IdeBundle.message(decodeString(-1434561150 + -(char) -9559, -1434561150 + -(char) -218, (int) key),
              new Object[0]));
      String flow = marker;
      SeparatorWithText result;
      int code;
      checked: {
        IllegalArgumentException ex;
        try {
          result = separatorWithText;
          if (key <= 0L) {
            return result;
          }
          code = 1;
          if (flow == null) {
            break checked;
          }
          result.setCaptionCentered(code != 0);
          separatorWithText.setFont(JBFont.regular());
          result = separatorWithText;
          if (result != null) {
            return result;
          }
        } catch (IllegalArgumentException cause) {
          try {
            throw passThrough(cause);
          } catch (IllegalArgumentException inner) {
            ex = inner;
            throw passThrough(ex);
          }
        }
        try {
          code = 7;
          break checked;
        } catch (IllegalArgumentException cause) {
          ex = cause;
        }
        throw passThrough(ex);
      }
      Object[] failArgs = ReflectionSupport.args(code);
      Method failMethod = ReflectionSupport.method(6468490090181753987L, key);
      try {
        failMethod.invoke(null, failArgs);
        return result;
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void showTooltip(@NotNull @Nls char keyHigh, @NotNull int keyMid, @NotNull @Nls String message, @NotNull JComponent anchor,
          int keyLow) {
    try {
      long key = (long) keyHigh << 48 | (long) keyMid << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      try {
        if (message == null) {
          Object[] failArgs = ReflectionSupport.args(8);
          Method failMethod = ReflectionSupport.method(-5244196810914590081L, key);
          try {
            failMethod.invoke(null, failArgs);
          } catch (InvocationTargetException ex) {
            throw ex.getTargetException();
          }
        }
      } catch (IllegalArgumentException ex) {
        throw passThrough(ex);
      }
      try {
        if (keyHigh >= '\0' && anchor == null) {
          Object[] failArgs = ReflectionSupport.args(9);
          Method failMethod = ReflectionSupport.method(-5244196810914590081L, key);
          try {
            failMethod.invoke(null, failArgs);
          } catch (InvocationTargetException ex) {
            throw ex.getTargetException();
          }
        }
      } catch (IllegalArgumentException ex) {
        throw passThrough(ex);
      }
      JPanel panel = new JPanel();
      panel.add(new JLabel(message));
      panel.setBackground(JBColor.background());
      panel.setBorder(JBUI.Borders.customLine(JBColor.gray));
      Object[] popupArgs = ReflectionSupport.args(anchor, panel);
      Method popupMethod = ReflectionSupport.method(-5244586528145059599L, key);
      Popup createdPopup;
      try {
        createdPopup = (Popup) popupMethod.invoke(null, popupArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      Popup popup = createdPopup;
      popup.show();
      (new Alarm(this)).addRequest(() -> popup.hide(), 3000);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static Popup createPopup(JComponent anchor, JComponent tooltip) {
    Dimension size = tooltip.getPreferredSize();
    int left = anchor.getSize().width / 2 - size.width / 2;
    int top = -size.height - 5;
    Point pos = new Point(left, top);
    SwingUtilities.convertPointToScreen(pos, anchor);
    return PopupFactory.getSharedInstance().getPopup(anchor, tooltip, pos.x, pos.y);
  }

  private static Pair loadIconPair(ProductInfo product) {
    try {
      long key = 41969375362622L;
      long iconKey = key ^ 0x700d814d6fb5L;
      Object[] iconArgs = ReflectionSupport.args((char) (int) (iconKey >>> 48), (int) (iconKey << 16 >>> 32), (int) (iconKey << 48 >>> 48), product);
      Method iconMethod = ReflectionSupport.method(-4781597406797020564L, key);
      Image image;
      try {
        image = (Image) iconMethod.invoke(null, iconArgs);
      } catch (InvocationTargetException ex) {
        throw ex.getTargetException();
      }
      return new Pair(product, image);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static void reportNull(int check) {
    try {
      long key = 89689284903451L;
      String marker = ConsentPage.flowMarker();
      String format;
      formatChosen: {
        try {
          switch (check) {
            case 5:
            case 6:
            case 7:
              break;
            default:
              format = decodeString(1777833480 + 3220, 1777833480 + 1532, (int) key);
              break formatChosen;
          }
        } catch (IllegalArgumentException ex) {
          throw passThrough(ex);
        }
        format = decodeString(1777833480 + 3223, 1777833480 + 22356, (int) key);
      }
      int argCount;
      countChosen: {
        IllegalArgumentException ex;
        try {
          argCount = check;
          if (marker == null) {
            break countChosen;
          }
          switch (argCount) {
            case 5:
            case 6:
            case 7:
              argCount = 2;
              break countChosen;
            default:
              break;
          }
        } catch (IllegalArgumentException cause) {
          try {
            throw passThrough(cause);
          } catch (IllegalArgumentException inner) {
            ex = inner;
            throw passThrough(ex);
          }
        }
        try {
          argCount = 3;
          break countChosen;
        } catch (IllegalArgumentException cause) {
          ex = cause;
        }
        throw passThrough(ex);
      }
      Object[] args;
      firstArgSet: {
        IllegalArgumentException ex;
        caseNine: {
          IllegalArgumentException cause;
          caseEightFailed: {
            caseEight: {
              IllegalArgumentException inner;
              caseFiveToSevenFailed: {
                caseFiveToSeven: {
                  IllegalArgumentException nested;
                  caseFourFailed: {
                    caseFour: {
                      IllegalArgumentException deeper;
                      caseOneOrThreeFailed: {
                        caseOneOrThree: {
                          IllegalArgumentException deepest;
                          defaultFailed: {
                            try {
                              args = new Object[argCount];
                              if (marker == null) {
                                break firstArgSet;
                              }
                              switch (check) {
                                case 1:
                                case 3:
                                  break caseOneOrThree;
                                case 4:
                                  break caseFour;
                                case 5:
                                case 6:
                                case 7:
                                  break caseFiveToSeven;
                                case 8:
                                  break caseEight;
                                case 9:
                                  break caseNine;
                                default:
                                  break;
                              }
                            } catch (IllegalArgumentException caught) {
                              try {
                                throw passThrough(caught);
                              } catch (IllegalArgumentException rethrown) {
                                deepest = rethrown;
                                break defaultFailed;
                              }
                            }
                            try {
                              try {
                                args[0] = decodeString(1777833480 + 3222, 1777833480 + 20680, (int) key);
                                if (marker == null) {
                                  break caseOneOrThree;
                                }
                                break firstArgSet;
                              } catch (IllegalArgumentException caught) {
                                deepest = caught;
                              }
                            } catch (IllegalArgumentException caught) {
                              deeper = caught;
                              break caseOneOrThreeFailed;
                            }
                          }
                          try {
                            throw passThrough(deepest);
                          } catch (IllegalArgumentException caught) {
                            deeper = caught;
                            break caseOneOrThreeFailed;
                          }
                        }
                        try {
                          try {
                            args[0] = decodeString(1777833480 + 3217, 1777833480 + 17194, (int) key);
                            if (marker == null) {
                              break caseFour;
                            }
                            break firstArgSet;
                          } catch (IllegalArgumentException deepest) {
                            deeper = deepest;
                          }
                        } catch (IllegalArgumentException deepest) {
                          nested = deepest;
                          break caseFourFailed;
                        }
                      }
                      try {
                        throw passThrough(deeper);
                      } catch (IllegalArgumentException deepest) {
                        nested = deepest;
                        break caseFourFailed;
                      }
                    }
                    try {
                      try {
                        args[0] = decodeString(1777833480 + 3216, -1777833480 - -258, (int) key);
                        if (marker == null) {
                          break caseFiveToSeven;
                        }
                        break firstArgSet;
                      } catch (IllegalArgumentException deeper) {
                        nested = deeper;
                      }
                    } catch (IllegalArgumentException deeper) {
                      inner = deeper;
                      break caseFiveToSevenFailed;
                    }
                  }
                  try {
                    throw passThrough(nested);
                  } catch (IllegalArgumentException deeper) {
                    inner = deeper;
                    break caseFiveToSevenFailed;
                  }
                }
                try {
                  try {
                    args[0] = decodeString(1777833480 + 3219, 1777833480 + 18450, (int) key);
                    if (marker == null) {
                      break caseEight;
                    }
                    break firstArgSet;
                  } catch (IllegalArgumentException nested) {
                    inner = nested;
                  }
                } catch (IllegalArgumentException nested) {
                  cause = nested;
                  break caseEightFailed;
                }
              }
              try {
                throw passThrough(inner);
              } catch (IllegalArgumentException nested) {
                cause = nested;
                break caseEightFailed;
              }
            }
            try {
              try {
                args[0] = decodeString(1777833480 + 3218, 1777833480 + 26031, (int) key);
                if (marker == null) {
                  break caseNine;
                }
                break firstArgSet;
              } catch (IllegalArgumentException inner) {
                cause = inner;
              }
            } catch (IllegalArgumentException inner) {
              ex = inner;
              throw passThrough(ex);
            }
          }
          try {
            throw passThrough(cause);
          } catch (IllegalArgumentException inner) {
            ex = inner;
            throw passThrough(ex);
          }
        }
        try {
          args[0] = decodeString(1777833480 + 3229, 1777833480 + 2659, (int) key);
          break firstArgSet;
        } catch (IllegalArgumentException cause) {
          ex = cause;
        }
        throw passThrough(ex);
      }
      secondArgSet: {
        IllegalArgumentException ex;
        caseSeven: {
          IllegalArgumentException cause;
          caseSixFailed: {
            caseSix: {
              IllegalArgumentException inner;
              caseFiveFailed: {
                try {
                  switch (check) {
                    case 5:
                      break;
                    case 6:
                      break caseSix;
                    case 7:
                      break caseSeven;
                    default:
                      args[1] = decodeString(1777833480 + 3228, 1777833480 + 1678, (int) key);
                      if (marker == null) {
                        break;
                      }
                      break secondArgSet;
                  }
                } catch (IllegalArgumentException nested) {
                  try {
                    throw passThrough(nested);
                  } catch (IllegalArgumentException deeper) {
                    inner = deeper;
                    break caseFiveFailed;
                  }
                }
                try {
                  try {
                    args[1] = decodeString(1777833480 + 3231, 1777833480 + 6286, (int) key);
                    if (marker == null) {
                      break caseSix;
                    }
                    break secondArgSet;
                  } catch (IllegalArgumentException nested) {
                    inner = nested;
                  }
                } catch (IllegalArgumentException nested) {
                  cause = nested;
                  break caseSixFailed;
                }
              }
              try {
                throw passThrough(inner);
              } catch (IllegalArgumentException nested) {
                cause = nested;
                break caseSixFailed;
              }
            }
            try {
              try {
                args[1] = decodeString(1777833480 + 3230, 1777833480 - 5568, (int) key);
                if (marker == null) {
                  break caseSeven;
                }
                break secondArgSet;
              } catch (IllegalArgumentException inner) {
                cause = inner;
              }
            } catch (IllegalArgumentException inner) {
              ex = inner;
              throw passThrough(ex);
            }
          }
          try {
            throw passThrough(cause);
          } catch (IllegalArgumentException inner) {
            ex = inner;
            throw passThrough(ex);
          }
        }
        try {
          args[1] = decodeString(1777833480 + 3225, 1777833480 - 1229, (int) key);
          break secondArgSet;
        } catch (IllegalArgumentException cause) {
          ex = cause;
        }
        throw passThrough(ex);
      }
      thirdArgSet: {
        IllegalArgumentException ex;
        caseEightOrNine: {
          IllegalArgumentException cause;
          thirdArgFailed: {
            try {
              switch (check) {
                case 5:
                case 6:
                case 7:
                  break;
                case 8:
                case 9:
                  break caseEightOrNine;
                default:
                  args[2] = decodeString(1777833480 + 3224, -1777833480 - -5131, (int) key);
                  if (marker == null) {
                    break;
                  }
                  break thirdArgSet;
              }
            } catch (IllegalArgumentException inner) {
              try {
                throw passThrough(inner);
              } catch (IllegalArgumentException nested) {
                cause = nested;
                break thirdArgFailed;
              }
            }
            try {
              try {
                if (marker == null) {
                  break caseEightOrNine;
                }
                break thirdArgSet;
              } catch (IllegalArgumentException inner) {
                cause = inner;
              }
            } catch (IllegalArgumentException inner) {
              ex = inner;
              throw passThrough(ex);
            }
          }
          try {
            throw passThrough(cause);
          } catch (IllegalArgumentException inner) {
            ex = inner;
            throw passThrough(ex);
          }
        }
        try {
          args[2] = decodeString(1777833480 + 3227, -1777833480 - 4470, (int) key);
          break thirdArgSet;
        } catch (IllegalArgumentException cause) {
          ex = cause;
        }
        throw passThrough(ex);
      }
      RuntimeException failure;
      failureChosen: {
        String message;
        try {
          message = String.format(format, args);
          switch (check) {
            case 5:
            case 6:
            case 7:
              break;
            default:
              failure = new IllegalArgumentException(message);
              break failureChosen;
          }
        } catch (IllegalArgumentException cause) {
          throw passThrough(cause);
        }
        failure = new IllegalStateException(message);
      }
      throw failure;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static Exception passThrough(Exception e) {
    return e;
  }

  // Decodes an entry of the encoded string table once and caches the result.
  private static String decodeString(int index, int seed, int key) {
    int slot = (index ^ key ^ 0x209e) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 99; break;
        case 1: shift = 155; break;
        case 2: shift = 201; break;
        case 3: shift = 23; break;
        case 4: shift = 111; break;
        case 5: shift = 100; break;
        case 6: shift = 199; break;
        case 7: shift = 234; break;
        case 8: shift = 104; break;
        case 9: shift = 226; break;
        case 10: shift = 17; break;
        case 11: shift = 192; break;
        case 12: shift = 174; break;
        case 13: shift = 19; break;
        case 14: shift = 121; break;
        case 15: shift = 193; break;
        case 16: shift = 43; break;
        case 17: shift = 92; break;
        case 18: shift = 59; break;
        case 19: shift = 15; break;
        case 20: shift = 82; break;
        case 21: shift = 12; break;
        case 22: shift = 29; break;
        case 23: shift = 81; break;
        case 24: shift = 123; break;
        case 25: shift = 217; break;
        case 26: shift = 67; break;
        case 27: shift = 158; break;
        case 28: shift = 77; break;
        case 29: shift = 132; break;
        case 30: shift = 139; break;
        case 31: shift = 72; break;
        case 32: shift = 252; break;
        case 33: shift = 86; break;
        case 34: shift = 164; break;
        case 35: shift = 91; break;
        case 36: shift = 160; break;
        case 37: shift = 247; break;
        case 38: shift = 87; break;
        case 39: shift = 102; break;
        case 40: shift = 182; break;
        case 41: shift = 68; break;
        case 42: shift = 50; break;
        case 43: shift = 209; break;
        case 44: shift = 54; break;
        case 45: shift = 25; break;
        case 46: shift = 255; break;
        case 47: shift = 135; break;
        case 48: shift = 144; break;
        case 49: shift = 215; break;
        case 50: shift = 210; break;
        case 51: shift = 212; break;
        case 52: shift = 224; break;
        case 53: shift = 203; break;
        case 54: shift = 170; break;
        case 55: shift = 113; break;
        case 56: shift = 44; break;
        case 57: shift = 208; break;
        case 58: shift = 196; break;
        case 59: shift = 233; break;
        case 60: shift = 109; break;
        case 61: shift = 127; break;
        case 62: shift = 171; break;
        case 63: shift = 105; break;
        case 64: shift = 27; break;
        case 65: shift = 225; break;
        case 66: shift = 57; break;
        case 67: shift = 1; break;
        case 68: shift = 213; break;
        case 69: shift = 159; break;
        case 70: shift = 173; break;
        case 71: shift = 6; break;
        case 72: shift = 9; break;
        case 73: shift = 10; break;
        case 74: shift = 211; break;
        case 75: shift = 101; break;
        case 76: shift = 147; break;
        case 77: shift = 146; break;
        case 78: shift = 94; break;
        case 79: shift = 14; break;
        case 80: shift = 168; break;
        case 81: shift = 163; break;
        case 82: shift = 78; break;
        case 83: shift = 181; break;
        case 84: shift = 187; break;
        case 85: shift = 80; break;
        case 86: shift = 120; break;
        case 87: shift = 96; break;
        case 88: shift = 157; break;
        case 89: shift = 32; break;
        case 90: shift = 51; break;
        case 91: shift = 253; break;
        case 92: shift = 70; break;
        case 93: shift = 241; break;
        case 94: shift = 119; break;
        case 95: shift = 16; break;
        case 96: shift = 62; break;
        case 97: shift = 53; break;
        case 98: shift = 52; break;
        case 99: shift = 236; break;
        case 100: shift = 235; break;
        case 101: shift = 85; break;
        case 102: shift = 42; break;
        case 103: shift = 138; break;
        case 104: shift = 216; break;
        case 105: shift = 229; break;
        case 106: shift = 20; break;
        case 107: shift = 254; break;
        case 108: shift = 152; break;
        case 109: shift = 166; break;
        case 110: shift = 71; break;
        case 111: shift = 249; break;
        case 112: shift = 21; break;
        case 113: shift = 186; break;
        case 114: shift = 218; break;
        case 115: shift = 8; break;
        case 116: shift = 237; break;
        case 117: shift = 56; break;
        case 118: shift = 169; break;
        case 119: shift = 185; break;
        case 120: shift = 110; break;
        case 121: shift = 143; break;
        case 122: shift = 116; break;
        case 123: shift = 130; break;
        case 124: shift = 38; break;
        case 125: shift = 246; break;
        case 126: shift = 83; break;
        case 127: shift = 161; break;
        case 128: shift = 13; break;
        case 129: shift = 251; break;
        case 130: shift = 238; break;
        case 131: shift = 115; break;
        case 132: shift = 73; break;
        case 133: shift = 250; break;
        case 134: shift = 122; break;
        case 135: shift = 228; break;
        case 136: shift = 137; break;
        case 137: shift = 136; break;
        case 138: shift = 41; break;
        case 139: shift = 190; break;
        case 140: shift = 35; break;
        case 141: shift = 149; break;
        case 142: shift = 177; break;
        case 143: shift = 180; break;
        case 144: shift = 4; break;
        case 145: shift = 79; break;
        case 146: shift = 88; break;
        case 147: shift = 232; break;
        case 148: shift = 49; break;
        case 149: shift = 207; break;
        case 150: shift = 153; break;
        case 151: shift = 63; break;
        case 152: shift = 223; break;
        case 153: shift = 112; break;
        case 154: shift = 75; break;
        case 155: shift = 118; break;
        case 156: shift = 48; break;
        case 157: shift = 11; break;
        case 158: shift = 95; break;
        case 159: shift = 243; break;
        case 160: shift = 200; break;
        case 161: shift = 18; break;
        case 162: shift = 133; break;
        case 163: shift = 151; break;
        case 164: shift = 156; break;
        case 165: shift = 28; break;
        case 166: shift = 3; break;
        case 167: shift = 7; break;
        case 168: shift = 179; break;
        case 169: shift = 98; break;
        case 170: shift = 124; break;
        case 171: shift = 219; break;
        case 172: shift = 165; break;
        case 173: shift = 162; break;
        case 174: shift = 97; break;
        case 175: shift = 5; break;
        case 176: shift = 30; break;
        case 177: shift = 191; break;
        case 178: shift = 189; break;
        case 179: shift = 231; break;
        case 180: shift = 65; break;
        case 181: shift = 148; break;
        case 182: shift = 197; break;
        case 183: shift = 195; break;
        case 184: shift = 60; break;
        case 185: shift = 176; break;
        case 186: shift = 128; break;
        case 187: shift = 194; break;
        case 188: shift = 239; break;
        case 189: shift = 230; break;
        case 190: shift = 76; break;
        case 191: shift = 22; break;
        case 192: shift = 172; break;
        case 193: shift = 202; break;
        case 194: shift = 214; break;
        case 195: shift = 142; break;
        case 196: shift = 167; break;
        case 197: shift = 33; break;
        case 198: shift = 90; break;
        case 199: shift = 178; break;
        case 200: shift = 126; break;
        case 201: shift = 58; break;
        case 202: shift = 69; break;
        case 203: shift = 31; break;
        case 204: shift = 114; break;
        case 205: shift = 204; break;
        case 206: shift = 150; break;
        case 207: shift = 175; break;
        case 208: shift = 117; break;
        case 209: shift = 26; break;
        case 210: shift = 93; break;
        case 211: shift = 220; break;
        case 212: shift = 125; break;
        case 213: shift = 240; break;
        case 214: shift = 108; break;
        case 215: shift = 183; break;
        case 216: shift = 131; break;
        case 217: shift = 74; break;
        case 218: shift = 221; break;
        case 219: shift = 145; break;
        case 220: shift = 36; break;
        case 221: shift = 34; break;
        case 222: shift = 55; break;
        case 223: shift = 205; break;
        case 224: shift = 242; break;
        case 225: shift = 0; break;
        case 226: shift = 129; break;
        case 227: shift = 39; break;
        case 228: shift = 40; break;
        case 229: shift = 103; break;
        case 230: shift = 37; break;
        case 231: shift = 140; break;
        case 232: shift = 244; break;
        case 233: shift = 89; break;
        case 234: shift = 222; break;
        case 235: shift = 227; break;
        case 236: shift = 107; break;
        case 237: shift = 24; break;
        case 238: shift = 245; break;
        case 239: shift = 141; break;
        case 240: shift = 188; break;
        case 241: shift = 64; break;
        case 242: shift = 45; break;
        case 243: shift = 61; break;
        case 244: shift = 154; break;
        case 245: shift = 47; break;
        case 246: shift = 84; break;
        case 247: shift = 198; break;
        case 248: shift = 46; break;
        case 249: shift = 134; break;
        case 250: shift = 66; break;
        case 251: shift = 2; break;
        case 252: shift = 184; break;
        case 253: shift = 106; break;
        case 254: shift = 206; break;
        default: shift = 248; break;
      }
      int offset = shift;
      int mixed;
      int evenMask = ((mixed = seed ^ key) & 0xff) - offset;
      if (evenMask < 0) {
        evenMask += 256;
      }
      int oddMask = ((mixed & 0xffff) >>> 8) - offset;
      if (oddMask < 0) {
        oddMask += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        int parity = position % 2;
        int current = position;
        char value = chars[current];
        if (parity == 0) {
          chars[current] = (char) (value ^ evenMask);
          evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[position]) & 0xff;
        } else {
          chars[current] = (char) (value ^ oddMask);
          oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[position]) & 0xff;
        }
      }
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
