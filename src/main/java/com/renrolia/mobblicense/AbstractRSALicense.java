package com.renrolia.mobblicense;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A license signed with the license server's RSA key.
 *
 * The license file is a zip with two entries: "license", the properties of the license (product,
 * package, device, expiry as yyyy-MM-dd, and its features), and "signature", the SHA256withRSA
 * signature of the "license" entry. The public key is an X.509 key in PEM form.
 */
public abstract class AbstractRSALicense {

    private Properties properties;

    /**
     * Reads the license and verifies its signature against the public key.
     *
     * @throws LicenseException if the license cannot be read or its signature does not verify
     */
    public void load(InputStream license, InputStream publicKey) throws LicenseException {
        byte[] content = null;
        byte[] signature = null;
        try (ZipInputStream zip = new ZipInputStream(license)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if ("license".equals(entry.getName())) {
                    content = readAll(zip);
                } else if ("signature".equals(entry.getName())) {
                    signature = readAll(zip);
                }
            }
            if (content == null || signature == null) {
                throw new LicenseException("Invalid license. The license file is not complete");
            }
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(readPublicKey(publicKey));
            verifier.update(content);
            if (!verifier.verify(signature)) {
                throw new LicenseException("Invalid license. The license signature does not verify");
            }
            Properties loaded = new Properties();
            loaded.load(new java.io.StringReader(new String(content, StandardCharsets.UTF_8)));
            properties = loaded;
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            throw new LicenseException("Invalid license. The license could not be verified", e);
        }
    }

    private PublicKey readPublicKey(InputStream publicKey) throws IOException, GeneralSecurityException {
        String pem = new String(readAll(publicKey), StandardCharsets.US_ASCII)
                .replaceAll("-----(BEGIN|END) PUBLIC KEY-----", "")
                .replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeKey(pem)));
    }

    /**
     * Decodes the base64 body of a PEM key.
     */
    protected abstract byte[] decodeKey(String pem);

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtils.copy(in, out);
        return out.toByteArray();
    }

    /**
     * @return the value of a feature of the license, or null when it has none
     */
    public String getFeature(String name) {
        return properties.getProperty(name);
    }

    public String getProduct() {
        return properties.getProperty("product");
    }

    public String getPackageName() {
        return properties.getProperty("package");
    }

    public String getDeviceId() {
        return properties.getProperty("device");
    }

    /**
     * @return the expiry date, or null when it is missing or unreadable
     */
    public Date getExpirationDate() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(properties.getProperty("expiry", ""));
        } catch (ParseException e) {
            return null;
        }
    }
}
