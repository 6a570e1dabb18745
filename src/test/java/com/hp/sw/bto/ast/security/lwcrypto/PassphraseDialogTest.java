/*
 * With queryInitDataFromUser set, checks that the factory takes its passphrase from a Swing dialog
 * instead of the argument. A global AWT listener plays the user, cancelling the first dialog with
 * the test's title and answering the next with TYPED; across three factory calls exactly two
 * dialogs must appear, and the last two ciphers must encrypt as one keyed directly with TYPED.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import static org.junit.Assert.assertEquals;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * queryInitDataFromUser: the factory asks for the passphrase in a Swing dialog, which this test
 * answers as a user would. Needs a display (the build runs under Xvfb).
 */
public class PassphraseDialogTest {

    private static final String HEADER = "lwcrypto test passphrase";
    private static final String TYPED = "typed in the dialog";

    /**
     * The timeout ends the test if a dialog stays open and the factory call never returns.
     */
    @Test(timeout = 60000)
    public void theDialogAsksUntilAnsweredAndItsAnswerKeysTheCipher() throws Exception {
        Properties p = LWCryptoFactoryCipherTest.props("queryInitDataFromUser", "true",
                "initDataDialogHeader", HEADER, "initDataDialogLabel", "Passphrase:");
        AtomicInteger dialogs = new AtomicInteger();
        // cancels the first dialog and answers the next, once the option pane has handled its own
        // shown event
        AWTEventListener user = event -> {
            // Matching the title skips any other window the toolkit shows.
            if (event.getID() == ComponentEvent.COMPONENT_SHOWN && event.getSource() instanceof Dialog
                    && HEADER.equals(((Dialog) event.getSource()).getTitle())) {
                Dialog dialog = (Dialog) event.getSource();
                // The counter picks the button: Cancel for the first dialog, OK for any later one.
                boolean first = dialogs.incrementAndGet() == 1;
                // Deferred with invokeLater so the field and button are used after the shown event
                // has been dispatched.
                SwingUtilities.invokeLater(() -> {
                    // The field is filled even before Cancel, so a cancelled dialog's text must
                    // not be taken, or only one dialog would be counted.
                    find(dialog, JPasswordField.class, null).setText(TYPED);
                    find(dialog, JButton.class, first ? "Cancel" : "OK").doClick();
                });
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(user, AWTEvent.COMPONENT_EVENT_MASK);
        try {
            // This cipher is not used further; the count below covers the dialogs of all three
            // calls.
            LWCryptoFactory.generatePBECipher(p, "ignored", true);
            LWCrypto asked = LWCryptoFactory.generatePBECipher(p, "ignored", true);
            // Another passphrase argument, yet it must still encrypt as TYPED, so the earlier
            // answer is reused with no third dialog.
            LWCrypto reused = LWCryptoFactory.generatePBECipher(p, "ignored too", true);

            LWCrypto direct = LWCryptoFactory.generatePBECipher(null, TYPED, false);
            assertEquals(LWCryptoFactoryCipherTest.TEXT, direct.decrypt(asked.encrypt(LWCryptoFactoryCipherTest.TEXT)));
            assertEquals(LWCryptoFactoryCipherTest.TEXT, direct.decrypt(reused.encrypt(LWCryptoFactoryCipherTest.TEXT)));
            assertEquals(2, dialogs.get());
        } finally {
            // Removed in finally so the listener does not answer dialogs in later tests.
            Toolkit.getDefaultToolkit().removeAWTEventListener(user);
        }
    }

    /**
     * Depth-first search giving the first match or null; buttonText is only passed with
     * JButton.class, which the cast to JButton needs.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String buttonText) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (buttonText == null || buttonText.equals(((JButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, buttonText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
