/*
 * Checks two library pieces that need no Android runtime: the encodeFile/decodeFile round trip in
 * ServiceDataSecurityManager with 16-byte keys, and the parsing and printing of NotificationType
 * as text.
 */
package com.ixrelia.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.ixrelia.mobile.PushNotificationFcm.NotificationType;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import javax.crypto.BadPaddingException;
import java.util.Arrays;

public class LibraryCallsTest {

    /**
     * Both keys are 16 ASCII bytes, so they differ in content but not in length.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    private static final byte[] OTHER_KEY = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);

    @Test
    public void dataEncodedWithAKeyDecodesOnlyWithThatKey() throws Exception {
        byte[] visit = "client=2002;caregiver=1001;clock-in=08:00".getBytes(StandardCharsets.UTF_8);

        byte[] encoded = ServiceDataSecurityManager.encodeFile(KEY, visit);

        assertFalse(Arrays.equals(visit, encoded));
        assertArrayEquals(visit, ServiceDataSecurityManager.decodeFile(KEY, encoded));
        // Decoding with the other key must fail with BadPaddingException rather than return wrong
        // bytes.
        assertThrows(BadPaddingException.class, () -> ServiceDataSecurityManager.decodeFile(OTHER_KEY, encoded));
    }

    @Test
    public void notificationTypesAreReadIgnoringCase() {
        // fromString ignores case and does not match by constant name: Birthday gives BIRTHDAYS
        // and CONVERSATION-CHAT gives CONVERSATION_CHATS, while unknown text and null both give
        // null.
        assertEquals(NotificationType.BIRTHDAYS, NotificationType.fromString("Birthday"));
        assertEquals(NotificationType.CONVERSATION_CHATS, NotificationType.fromString("CONVERSATION-CHAT"));
        assertEquals("gallery-album", NotificationType.ALBUM.toString());
        assertNull(NotificationType.fromString("payroll"));
        assertNull(NotificationType.fromString(null));
    }
}
