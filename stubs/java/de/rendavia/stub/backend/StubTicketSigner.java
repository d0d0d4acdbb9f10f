package de.rendavia.stub.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * STAND-IN: the stub backend's ticket signer. The real backend signs each ticket's meta and
 * template texts with the key of a certificate it sends along (helper.TicketValidator checks
 * them). This one makes an EC P-256 key pair when the stub starts, wraps its public key in a
 * self-signed X.509 certificate (DER, built here) and signs with SHA256withECDSA; signatures and
 * certificate go out in Base64.
 */
final class StubTicketSigner {

    /** ecdsa-with-SHA256 (1.2.840.10045.4.3.2). */
    private static final byte[] ECDSA_SHA256 = {0x06, 0x08, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x04, 0x03, 0x02};

    /** commonName (2.5.4.3). */
    private static final byte[] COMMON_NAME = {0x06, 0x03, 0x55, 0x04, 0x03};

    private final PrivateKey privateKey;
    private final String certificate;

    StubTicketSigner(String commonName) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            KeyPair pair = generator.generateKeyPair();
            privateKey = pair.getPrivate();
            byte[] algorithm = der(0x30, ECDSA_SHA256);
            byte[] name = der(0x30, der(0x31, der(0x30, COMMON_NAME, der(0x0C, commonName.getBytes(StandardCharsets.UTF_8)))));
            long now = System.currentTimeMillis();
            byte[] validity = der(0x30, utcTime(now - 86_400_000L), utcTime(now + 3650L * 86_400_000L));
            byte[] tbs = der(0x30, new byte[]{0x02, 0x01, 0x01}, algorithm, name, validity, name, pair.getPublic().getEncoded());
            byte[] signature = sign(tbs);
            byte[] bitString = new byte[signature.length + 1];
            System.arraycopy(signature, 0, bitString, 1, signature.length);
            certificate = Base64.getEncoder().encodeToString(der(0x30, tbs, algorithm, der(0x03, bitString)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Base64 DER certificate of the signing key. */
    String getCertificate() {
        return certificate;
    }

    /** The Base64 signature of the UTF-8 text. */
    String sign(String text) {
        try {
            return Base64.getEncoder().encodeToString(sign(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] sign(byte[] data) throws GeneralSecurityException {
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(privateKey);
        signer.update(data);
        return signer.sign();
    }

    private static byte[] utcTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, format.format(new Date(millis)).getBytes(StandardCharsets.US_ASCII));
    }

    /** One DER element: tag, length, and the parts as its content. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.writeBytes(part);
        }
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 0x80) {
            out.write(length);
        } else if (length < 0x100) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(0x82);
            out.write(length >> 8);
            out.write(length & 0xFF);
        }
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }
}
