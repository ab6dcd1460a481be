/*
 * Tests writing, reading and detecting the channel tag kept in an APK's zip comment, using
 * temporary files built in memory. zip makes a minimal archive with no comment, signedZip inserts
 * a signing block before its central directory, and file writes either one to disk for the
 * path-based calls. The last test starts the game activity and compares the reported path with
 * that application's source directory.
 */
package com.fenrorel;

import com.cm.plugin.ChannelTool;
import com.taltevel.helper.OKUnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The channel tag in the APK's zip comment. */
@RunWith(RobolectricTestRunner.class)
public class ChannelToolTest {
    /**
     * Passed as the second argument to every read and detection call; 18 is passed as the third.
     */
    private static final int WINDOW = 256;

    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        out.putNextEntry(new ZipEntry("classes.dex"));
        byte[] code = new byte[1000];
        // A fixed seed keeps the entry's bytes, and so the whole archive, the same on every run.
        new Random(7).nextBytes(code);
        out.write(code);
        out.closeEntry();
        // No comment is set, so the end-of-central-directory record is the last 22 bytes, which
        // signedZip relies on.
        out.close();
        return bytes.toByteArray();
    }

    /** The zip with a signing block that ends in "APK Sig Block 42" just before its central directory. */
    private static byte[] signedZip() throws Exception {
        byte[] zip = zip();
        int eocd = zip.length - 22;
        ByteBuffer record = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 16 of the end-of-central-directory record holds where the central directory
        // starts.
        int cd = record.getInt(eocd + 16);
        // The block is 24 bytes: a little-endian length of 16, then the 16-byte magic text.
        byte[] block = new byte[8 + 16];
        ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN).putLong(16);
        System.arraycopy("APK Sig Block 42".getBytes("US-ASCII"), 0, block, 8, 16);
        ByteBuffer signed = ByteBuffer.allocate(zip.length + block.length).order(ByteOrder.LITTLE_ENDIAN);
        // Inserting the block at the directory offset moves the directory and the end record 24
        // bytes later, so the offset field is rewritten to cd + 24.
        signed.put(zip, 0, cd).put(block).put(zip, cd, zip.length - cd);
        signed.putInt(eocd + block.length + 16, cd + block.length);
        return signed.array();
    }

    private static File file(byte[] content) throws Exception {
        File file = File.createTempFile("app", ".apk");
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void writtenChannelReadsBack() throws Exception {
        File apk = file(zip());
        ChannelTool.writeChannel(apk.getPath(), "渠道-7");
        assertEquals("渠道-7", ChannelTool.extractZipComment(apk.getPath(), WINDOW, 18));
        // Bytes appended after the archive must not change what is read back.
        Files.write(apk.toPath(), "extra".getBytes("UTF-8"), StandardOpenOption.APPEND);
        assertEquals("渠道-7", ChannelTool.extractZipComment(apk.getPath(), WINDOW, 18));
    }

    @Test
    public void quaRewriteReplacesTheEarlierTag() throws Exception {
        File apk = file(zip());
        long plain = apk.length();
        ChannelTool.writeChannelQUA(apk.getPath(), "first-long-tag", WINDOW, 18);
        ChannelTool.writeChannelQUA(apk.getPath(), "qq", WINDOW, 18);
        assertEquals("qq", ChannelTool.extractZipComment(apk.getPath(), WINDOW, 18));
        // Six is what the remaining two-byte tag adds, which the length check below confirms.
        assertEquals(6, ChannelTool.isContainChannelSymbol(apk.getPath(), WINDOW, 18));
        // The file grew by only 6 in total, so the second write replaced the longer first tag
        // instead of adding to it.
        assertEquals(plain + 6, apk.length());
    }

    @Test
    public void aFileWithoutEndMarkHasNoChannel() throws Exception {
        // 512 zero bytes hold no end-of-central-directory signature, so there is no comment to
        // find.
        File data = file(new byte[WINDOW * 2]);
        assertEquals("", ChannelTool.extractZipComment(data.getPath(), WINDOW, 18));
        assertEquals(0, ChannelTool.isContainChannelSymbol(data.getPath(), WINDOW, 18));
        assertFalse(ChannelTool.isV2SignedApk(data.getPath(), WINDOW));
    }

    @Test
    public void v2SigningBlockBeforeTheCentralDirectoryIsDetected() throws Exception {
        assertTrue(ChannelTool.isV2SignedApk(file(signedZip()).getPath(), WINDOW));
        assertFalse(ChannelTool.isV2SignedApk(file(zip()).getPath(), WINDOW));
    }

    @Test
    public void currentApkPathIsTheAppsSourceDir() throws Exception {
        OKUnityPlayerNativeActivity activity = TestSupport.startGame();
        assertEquals(activity.getApplicationInfo().sourceDir, ChannelTool.GetCurrentApkPath());
        assertFalse(ChannelTool.GetCurrentApkPath().isEmpty());
    }
}
