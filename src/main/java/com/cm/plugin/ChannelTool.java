/*
 * Reads and writes a channel tag kept in the comment of an APK's ZIP end-of-central-directory
 * record, and reports the running app's APK path through Unity's current activity. The tag block
 * is a little-endian total length, the FA 96 marker, a little-endian content length and the UTF-8
 * content. The readers each open the file on their own, load its last mZipEoCDRecordLength bytes
 * and find the end signature with getCommentLengthIndex; fixed offsets from that signature then
 * locate the tag. writeChannelQUA asks isContainChannelSymbol how many trailing bytes to replace
 * before rewriting the block. extractZipComment reads the block back and caches the result in
 * commentStr, and isV2SignedApk follows the central-directory offset to look for the signing-block
 * magic.
 */
package com.cm.plugin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ChannelTool {

    /**
     * Charset name passed to getBytes and to the String constructor, so the tag is both written
     * and read as UTF-8.
     */
    static final String UTF_8 = "UTF-8";

    //comment 长度字段所占的字节数
    static final int comment_length = 2;

    //v2签名 从apk文件 尾部查找时 相对apk.zip文件结束标识 的偏移量
    static final int v2_index = 16;

    //msdksymbol
    static final byte[] msdkSymbol = {(byte) 0xFA, (byte) 0x96};

    //zip内容末尾的固定标记zip文件的结束标识
    static final byte[] zipEndMark = {0x50, 0x4B, 0x5, 0x6};

    //v2 签名魔数
    static final byte[] v2SignedApkMark = {65, 80, 75, 32, 83, 105, 103, 32, 66, 108, 111, 99, 107, 32, 52, 50};


    /**
     * Last tag read by extractZipComment: set to the decoded content on success and reset to "" on
     * every other outcome, so an earlier channel never outlives a failed read.
     */
    static String commentStr = "";


    /**
     * Returns ApplicationInfo.sourceDir for the package that owns UnityPlayer.currentActivity; the
     * literal "error" comes back if the package manager cannot find that package, which lets a
     * caller tell failure apart from a path.
     */
    public static String GetCurrentApkPath(){
        Activity activity = UnityPlayer.currentActivity;
        String path = "";
        try{
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo a = pm.getApplicationInfo(activity.getPackageName(), 0);
            path = a.sourceDir;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
            Log.v("AboutChannelInfo","getapkpath failed");
            return "error";
        }
        Log.v("AboutChannelInfo","getapkpath success,path:" + path);
        return path;
    }


    /**
     * 普通方式写入渠道号  追加写入文件最末尾
     */
    public static void writeChannel(String filePath, String msg) {
        // Writing starts at the last two bytes of the file, which are the end record's
        // comment-length field only when the archive has no comment yet; the new total replaces
        // that field and the rest follows, so the file grows. Example: msg "abc" writes 07 00, FA
        // 96, 03 00, 61 62 63 from length - 2, adding 7 bytes.
        File file = new File(filePath);
        RandomAccessFile raf = null;

        try {
            // Mode "rw" creates a missing file; its length is then 0, the seek to -2 throws, and
            // nothing is written, but the empty file remains.
            raf = new RandomAccessFile(file, "rw");
            Log.v("AboutChannelInfo","===============writeChannel 开始写入渠道号===============");
            //获取文件长度
            long length = raf.length();
            //读取预写入的内容字节数组
            byte[] content = msg.getBytes(UTF_8);
            //向前移动2个字节 开始写写入总长度  index : （length - 2）
            raf.seek(length - comment_length);


            // The stored total counts the marker, the content-length field and the content, but
            // not itself: 2 + 2 + content.length.
            Log.v("AboutChannelInfo","===============writeChannel 写入所有整个comment注释的总长度： " + (msdkSymbol.length+ comment_length + content.length));
            //写入comment注释的 整个注释数据总长度
            writeShort(msdkSymbol.length+ comment_length + content.length, raf);

            Log.v("AboutChannelInfo","===============writeChannel 写入comment注释的头部FA96");
            //写入comment注释的 头部标识 FA96
            writeBytes(msdkSymbol,raf);


            Log.v("AboutChannelInfo","===============writeChannel 写入comment注释内容的长度");
            //写入comment注释的  正文内容的 长度
            writeShort(content.length, raf);

            Log.v("AboutChannelInfo","===============writeChannel 写入comment注释内容");
            //写入comment注释的  正文内容 本身
            writeBytes(content, raf);


            Log.v("AboutChannelInfo","===============writeChannel 写入comment完毕");
            raf.close();
        } catch (IOException e) {

            // Failures are only printed and the method returns normally; a write that stopped
            // partway leaves the bytes already written in place.
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * QUA方式写入渠道号  替换写入 ChannelInfo
     */
    public static void writeChannelQUA(String filePath, String msg, int mZipEoCDRecordLength, int checkIndex) {
        // Writing starts two bytes before the position of an earlier channel block, so the earlier
        // block is overwritten rather than a second one being stacked. Example: a 1000-byte file
        // with removeLength 7 is written from offset 991. The file then ends where the new block
        // ends, so a shorter tag leaves nothing of the earlier one behind.
        File file = new File(filePath);
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(file, "rw");
            Log.v("AboutChannelInfo","===============QUA 开始写入渠道号===============");
            //获取文件长度
            long length = raf.length();
            //查找上次 渠道的注释长度

            int removeLength = isContainChannelSymbol(filePath, mZipEoCDRecordLength, checkIndex);
            // isContainChannelSymbol returns 0 when the window holds no end signature or the file
            // cannot be read; writing then starts at length - 2, exactly as in writeChannel.
            if (removeLength > 0){
                Log.v("AboutChannelInfo","===============QUA comment 总长度： " + removeLength);
                //计算要移除的下标
                length = length - removeLength;
            }


            // With checkIndex 18 the subtracted count reaches back to the first comment byte, so
            // this position is the end record's comment-length field, which receives the new
            // total.
            long checkIndex1 = length - comment_length;
            Log.v("AboutChannelInfo","checkIndex： " + checkIndex1);
            //读取预写入的内容字节数组
            byte[] content = msg.getBytes(UTF_8);
            //向前移动2个字节 开始写写入总长度
            raf.seek(checkIndex1);


            Log.v("AboutChannelInfo","===============QUA 写入所有整个comment注释的总长度： " + (msdkSymbol.length+ comment_length + content.length));
            //写入comment注释的 整个注释数据总长度
            writeShort(msdkSymbol.length+ comment_length + content.length, raf);

            Log.v("AboutChannelInfo","===============QUA 写入comment注释的头部FA96");
            //写入comment注释的 头部标识 FA96
            writeBytes(msdkSymbol,raf);


            Log.v("AboutChannelInfo","===============QUA 写入comment注释内容的长度");
            //写入comment注释的  正文内容的 长度
            writeShort(content.length, raf);

            Log.v("AboutChannelInfo","===============QUA 写入comment注释内容");
            //写入comment注释的  正文内容 本身
            writeBytes(content, raf);
            raf.setLength(raf.getFilePointer());


            Log.v("AboutChannelInfo","===============QUA 写入comment完毕");
            raf.close();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //写入byte字节数组 到 DataOutput对象中
    private static void writeBytes(byte[] content, DataOutput dop) throws IOException {
        // Writes the whole array with no length prefix; the caller writes any length field
        // beforehand.
        dop.write(content);
    }


    //写入短整型数据 到 DataOutput对象中
    private static void writeShort(int num, DataOutput dop) throws IOException {
        //该类负责直接处理字节序列，可以通过包装 字节数组来实现
        ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        // The cast keeps only the low 16 bits, so a value above 65535 wraps: 70000 is stored as
        // 4464. The low byte goes first, so 7 is written as 07 00.
        buffer.putShort((short) num);
        dop.write(buffer.array());
    }

    /**
     * 读取apk 的comment注释 渠道号
     *
     *  读取zip文件的最后 mZipEoCDRecordLength 个字节，在这个字节数组中寻找结束标识PK\x05\x06，
     *  再根据结束标识的位置、checkIndex 偏移、头部标识 FA96 和长度字段定位到comment内容并读取。
     */
    public static String extractZipComment(String filePath, int mZipEoCDRecordLength, int checkIndex) {
        // Content starts after FA 96 and the 2-byte content length, and is as long as that stored
        // length says; bytes after it are not read. Example: file length 1000, window 100, end mark
        // at index 40, checkIndex 18 gives start = 900 + 40 + 4 + 18 + 2 + 2 = 966, and the length
        // is read from 964. On failure or with no end mark it returns "" and resets commentStr.
        File file = new File(filePath);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");

            //获取文件长度
            long length = raf.length();
            Log.v("AboutChannelInfo","========extractZipComment apk.zip总长度："+length);

            //创建长度为 定义的最大zip文件长度 的字节数组
            byte[] byteArray = new byte[mZipEoCDRecordLength];

            // A window longer than the file makes the seek throw, and too few remaining bytes make
            // readFully throw EOFException; both land in the catch and yield "".
            raf.seek(length - mZipEoCDRecordLength);

            raf.readFully(byteArray);

            //寻找结束标记，index为结束标记在读取的字节数组中的位置
            int index = getCommentLengthIndex(byteArray, zipEndMark);
            Log.v("AboutChannelInfo","读取渠道号时====apk结束标识的下标："+index);
            // The first occurrence in the window is used, and every offset below is counted from
            // it.
            if (index != -1) {
                Log.v("AboutChannelInfo","~~~~~~~~~~~~~~开始获取content内容~~~~~~~~~~~~~~~~~~~");
                //根据特征定位到Comment内容的起始位置
                long commentStartIndex = length - mZipEoCDRecordLength + index + zipEndMark.length + checkIndex + msdkSymbol.length + comment_length;
                //Comment内容的长度
                raf.seek(commentStartIndex - comment_length);
                // readShort is big-endian, so Short.reverseBytes restores the little-endian value
                // written by writeShort, and the mask makes it unsigned: FF FF reads as 65535, not
                // -1.
                int commentLen = Short.reverseBytes(raf.readShort()) & 0xFFFF;
                Log.v("AboutChannelInfo","Comment内容第一个字节的开始下标："+commentStartIndex+"    zip content 总长度："+length);
                if(commentLen >= 0){
                    Log.v("AboutChannelInfo","========Comment内容的总长度："+commentLen);
                    // A stored length that runs past the end of the file makes readFully throw
                    // EOFException, which ends in the "" result.
                    byte[] commentByte = new byte[commentLen];
                    raf.seek(commentStartIndex);
                    raf.readFully(commentByte);
                    Log.v("AboutChannelInfo","========Comment内容即最终的渠道号为："+new String(commentByte, UTF_8));
                    commentStr = new String(commentByte, UTF_8);
                    return new String(commentByte, UTF_8);
                }
                Log.v("AboutChannelInfo","=======读取Comment内容越界===========不存在Comment内容");
                commentStr = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        commentStr = "";
        return "";
    }


    /**
     * 判断apk comment 是否包含有 渠道号
     * 包含时返回欲移除的comment总长度，否则返回0
     */
    public static int  isContainChannelSymbol(String filePath, int mZipEoCDRecordLength, int checkIndex) {
        // Counts the bytes from P = window start + index + 4 + checkIndex to the end of the file;
        // the bytes at P are not read. Example: file length 1000, window 100, signature at index
        // 40 and checkIndex 18 give P = 962, removeLength 36 and result 38; writeChannelQUA then
        // writes from 960. Returns 0 when there is no signature or on an IO error.
        int result  = 0;
        File file = new File(filePath);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");

            //获取文件长度
            long length = raf.length();
            Log.v("AboutChannelInfo","=======isContainChannelSymbol apk.zip总长度："+length);

            //创建长度为 定义的最大zip文件长度 的字节数组
            byte[] byteArray = new byte[mZipEoCDRecordLength];

            // The window must fit in the file; otherwise the seek or readFully throws and the
            // result stays 0.
            raf.seek(length - mZipEoCDRecordLength);

            raf.readFully(byteArray);

            //寻找结束标记，index为结束标记在读取的字节数组中的位置
            int index = getCommentLengthIndex(byteArray, zipEndMark);

            if (index != -1) {
                //根据特征定位到Comment内容，计算其后剩余的长度
                int removeLength = (int) (length - (length - mZipEoCDRecordLength + index + zipEndMark.length + checkIndex + msdkSymbol.length));
                // removeLength is negative only when P + 2 lies past the end of the file; the
                // method then returns 0.
                if(removeLength >= 0){
                    Log.v("AboutChannelInfo","apk comment 包含渠道号 且总长度： " + (removeLength + msdkSymbol.length));
                    result = removeLength + msdkSymbol.length;
                    //返回 欲移除的总长度
                    return result;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.v("AboutChannelInfo","apk comment 不包含渠道号");

        return result;
    }

    /**
     * 判断apk是否为 v2 签名的包
     *
     *  从结束标识后第16个字节处读取偏移量，据此定位到 "APK Sig Block 42" 魔数并进行比对
     */
    public static boolean isV2SignedApk(String filePath, int mZipEoCDRecordLength) {

        // The four bytes at end mark + 16 are the central directory's offset (little-endian). The
        // 16 bytes just before it are compared with v2SignedApkMark.
        File file = new File(filePath);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");


            //获取文件长度
            long length = raf.length();
            Log.v("AboutChannelInfo","=======isV2SignedApk apk.zip总长度："+length);

            //创建长度为 定义的最大zip文件长度 的字节数组
            byte[] byteArray = new byte[mZipEoCDRecordLength];

            raf.seek(length - mZipEoCDRecordLength);

            raf.readFully(byteArray);

            //寻找结束标记，index为结束标记在读取的字节数组中的位置
            int index = getCommentLengthIndex(byteArray, zipEndMark);

            if (index != -1) {
                // comment_length * 2 is four bytes, the width of the central-directory offset
                // field.
                byte[] v2_magic_end = new byte[comment_length * 2];
                // Sixteen bytes past the signature skip the signature itself, the two disk
                // numbers, the two entry counts and the central-directory size, landing on the
                // offset field.
                long v2_magic_end_index = length - mZipEoCDRecordLength + index + v2_index;
                raf.seek(v2_magic_end_index);
                raf.readFully(v2_magic_end);
                Log.v("AboutChannelInfo","代表v2魔数结束位置的 字节数组转字符串："+new String(v2_magic_end, UTF_8));
                // The mask keeps the offset unsigned, so a value of 2^31 or more stays positive
                // instead of becoming a negative long.
                long result = ByteBuffer.wrap(v2_magic_end).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
                Log.v("AboutChannelInfo","======v2_magic_end_index："+result);

                // An offset below 16 gives a negative seek, and a file too short gives a failed
                // readFully; both throw, and the method reports the APK as not v2-signed.
                long index2 = result - v2SignedApkMark.length;
                Log.v("AboutChannelInfo","======index："+index2);

                byte[] v2SignedApkMarkArr = new byte[v2SignedApkMark.length];
                raf.seek(index2);
                raf.readFully(v2SignedApkMarkArr);
                // Both arrays are 16 bytes long, so a match can only start at index 0, and the
                // call acts as an equality check.
                int index3 =  getCommentLengthIndex(v2SignedApkMarkArr, v2SignedApkMark);
                if(index3 != -1){
                    Log.v("AboutChannelInfo","是v2签名的包");
                    return true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.v("AboutChannelInfo","不是v2签名的包");

        return false;
    }


    /**
     * 在字节数组中找到目标标识 对应的下标位置，找不到返回-1
     */
    private static int getCommentLengthIndex(byte[] byteArray, byte[] targetMarkArr) {
        // Returns the lowest start index at which targetMarkArr fully matches, or -1; the bound
        // check rejects a match that would run past the end of byteArray. An empty target matches
        // at 0 when byteArray is non-empty. Example: searching 50 4B 05 06 in 00 50 4B 05 06
        // returns 1.
        int result = -1;
        for (int i = 0; i < byteArray.length; i++) {
            boolean isMark = true;
            for(int j = 0; j < targetMarkArr.length; j++){
                int currentByteArrIndex = i + j;
                if(currentByteArrIndex > byteArray.length - 1 || byteArray[currentByteArrIndex] != targetMarkArr[j]){
                    isMark = false;
                    break;
                }
            }

            if(isMark){
                result = i;
                Log.v("AboutChannelInfo","查找字节数组中   存在   目标标识下标为：=============== " + i);
                break;
            }

        }
        return result;
    }


}
