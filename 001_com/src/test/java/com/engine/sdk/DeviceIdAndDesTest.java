/*
 * Checks that DeviceIdActivity shows the DeviceUtils UUID and that DesCipher gives the same bytes
 * back after encrypting and decrypting with an eight-byte key. The short-key test pins the two
 * different failures: encrypt returns null, while decrypt throws InvalidKeyException.
 */
package com.engine.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.widget.TextView;

import com.brimemex.framework.utils.DesCipher;
import com.brimemex.framework.utils.DeviceIdActivity;
import com.brimemex.framework.utils.DeviceUtils;
import com.brimemex.lhj.baidu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.util.Arrays;

public class DeviceIdAndDesTest extends AppTest {

    @Test
    public void deviceIdScreenShowsTheDeviceUuid() {
        DeviceIdActivity activity = Robolectric.buildActivity(DeviceIdActivity.class).setup().get();
        TextView view = activity.findViewById(R.id.ebpay_true_name_id);
        assertEquals(DeviceUtils.getDeviceUUID(app), view.getText().toString());
    }

    @Test
    public void desRoundTripGivesTheBytesBack() throws Exception {
        byte[] plain = "level=3;gold=600".getBytes(StandardCharsets.UTF_8);
        // "k3y-0f-8" is exactly eight ASCII bytes, the length a DES key needs.
        byte[] encrypted = DesCipher.encrypt(plain, "k3y-0f-8");
        // Proves the bytes were really transformed, not passed through.
        assertFalse(Arrays.equals(plain, encrypted));
        assertArrayEquals(plain, DesCipher.decrypt(encrypted, "k3y-0f-8"));
    }

    @Test
    public void desKeyShorterThanEightBytesFails() throws Exception {
        // A five-byte key: encrypt returns null instead of throwing.
        assertNull(DesCipher.encrypt(new byte[]{1, 2, 3}, "short"));
        try {
            DesCipher.decrypt(new byte[8], "short");
            fail();
        } catch (InvalidKeyException expected) {
        }
    }
}
