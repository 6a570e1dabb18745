package com.hp.sw.bto.ast.security.lwcrypto;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Properties;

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

    @Test(timeout = 60000)
    public void theDialogIsAskedOnceAndItsAnswerKeysTheCipher() throws Exception {
        Properties p = LWCryptoFactoryCipherTest.props("queryInitDataFromUser", "true",
                "initDataDialogHeader", HEADER, "initDataDialogLabel", "Passphrase:");
        Thread user = new Thread(PassphraseDialogTest::answerTheDialog);
        user.setDaemon(true);
        user.start();
        LWCrypto asked = LWCryptoFactory.generatePBECipher(p, "ignored", true);
        user.join();

        LWCrypto direct = LWCryptoFactory.generatePBECipher(null, TYPED, false);
        assertEquals(LWCryptoFactoryCipherTest.TEXT, direct.decrypt(asked.encrypt(LWCryptoFactoryCipherTest.TEXT)));
        // no one answers a second dialog: the timeout fails the test if one is shown
        LWCrypto reused = LWCryptoFactory.generatePBECipher(p, "ignored too", true);
        assertEquals(LWCryptoFactoryCipherTest.TEXT, direct.decrypt(reused.encrypt(LWCryptoFactoryCipherTest.TEXT)));
    }

    private static void answerTheDialog() {
        try {
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog && w.isShowing() && HEADER.equals(((Dialog) w).getTitle())) {
                        SwingUtilities.invokeAndWait(() -> {
                            find(w, JPasswordField.class, null).setText(TYPED);
                            find(w, JButton.class, "OK").doClick();
                        });
                        return;
                    }
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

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
