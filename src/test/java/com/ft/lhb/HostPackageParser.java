package com.ft.lhb;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's part (robolectric.properties): a phone's package parser reads a package file's
 * signers. Robolectric parses the file but cannot read its signature, so here the JVM verifies the
 * v1 (JAR) signature: every entry must be signed, and the first signer is the package's signature.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class HostPackageParser extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String path, int flags) {
        PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures != null || (flags & PackageManager.GET_SIGNATURES) == 0)
            return info;
        try (JarFile jar = new JarFile(path, true)) {
            Certificate[] signers = null;
            byte[] buf = new byte[8192];
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/"))
                    continue;
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buf) > 0) {
                    }
                }
                if (entry.getCertificates() == null)
                    return null;
                signers = entry.getCertificates();
            }
            info.signatures = new Signature[]{new Signature(signers[0].getEncoded())};
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
