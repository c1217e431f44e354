/*
 * Keeps per-user folders for images, recordings and videos under external storage, where each
 * user's folder is named by the MD5 hex of the user id, and copies images out of them.
 * CreateUserDir checks that storage is mounted, then CreateshowmeFileDir either renames a folder
 * named by the raw id to its hashed name or creates the hashed folder. deleteFile and
 * changeFilePath map a path whose parent folder is the raw id onto the hashed folder, so such
 * paths still reach the file. The saveImageToSD overloads copy an image into a target folder
 * through copy and then ask the media scanner to index it, while clean_user_sdcard_data empties a
 * user's image and record folders on a background thread.
 */
package com.nordarex.showme.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileOperate {
    /**
     * Used both as the size of the two buffered streams and as the chunk size of the read loop in
     * copy.
     */
    private static final int BUFFER_SIZE = 16384;
    public static final String IMAGE_SUFFIX = ".jpg";

    /**
     * Starts and ends with a separator, so the storage root plus this plus a folder name
     * concatenate directly into a path such as <root>/showme/image/<name>.
     */
    private static String showmeImagePath = File.separator + "showme"
            + File.separator + "image" + File.separator;

    private static String showmeRecordPath = File.separator + "showme"
            + File.separator + "record" + File.separator;

    private static String showmeVideoPath = File.separator + "showme"
            + File.separator + "video" + File.separator;

    /**
     * Read once when the class loads, whereas getSDPath asks Environment again on each call.
     */
    public static File SDFILE = Environment.getExternalStorageDirectory();

    /**
     * 判断文件是否存在
     * 
     * @param path
     *            文件路径
     * @return 文件是否存在
     */
    public static boolean fileIsExists(String path) {
        File f = new File(path);
        return f.exists();
    }

    public static boolean SDExists() {
        // Only the read-write mounted state counts; read-only, removed or unmounted storage all
        // give false.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        return sdCardExist;
    }

    /**
     * If the raw-id folder is missing, the hashed folder is created along with any missing
     * parents. If it exists and the hashed one does not, it is renamed so its contents move
     * across. If both exist, nothing changes, and the rename result is not checked.
     */
    private static void CreateFile(String path, String newPath) {
        File file = new File(path);
        File newfile = new File(newPath);
        if (!file.exists()) {
            if (!newfile.exists()) {
                newfile.mkdirs();
            }
        } else {
            if (!newfile.exists()) {
                file.renameTo(newfile);
            }
        }
    }

    /**
     * 获取SD卡路径
     * 
     * @return SD卡路径
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * 创建文件夹
     * 
     * @param userID
     *            用户的id
     */
    public static void CreateshowmeFileDir(String userID) {
        // Each base path already ends in a separator, so appending the id and a separator gives
        // <root>/showme/image/<id>/.
        String showmeImagePathTemp = getSDPath() + showmeImagePath;
        String showmeRecordPathTemp = getSDPath() + showmeRecordPath;
        String showmeVideoPathTemp = getSDPath() + showmeVideoPath;
        // Hashed once and reused for all three folder kinds, so images, recordings and videos of
        // one user share the same folder name.
        String userNewID = getMD5(userID);
        CreateFile(showmeImagePathTemp + userID + File.separator, showmeImagePathTemp
                                + userNewID + File.separator);
        CreateFile(showmeRecordPathTemp + userID + File.separator, showmeRecordPathTemp
                        + userNewID + File.separator);
        CreateFile(showmeVideoPathTemp + userID + File.separator, showmeVideoPathTemp
                        + userNewID + File.separator);
    }

    /**
     * 获取存放图片的路径
     * 
     * @return 存放图片的路径
     */
    public static String getTalkingflowrImagePath() {
        // Returns only the shared base folder; callers such as clean_user_sdcard_data append the
        // hashed id themselves.
        return getSDPath() + showmeImagePath;
    }

    /**
     * 获取存放录音的路径
     * 
     */
    public static String getTalkingflowrRecordPath() {
        return getSDPath() + showmeRecordPath;
    }

    /**
     * 返回存放图片文件的路径
     * 
     * @param user_name
     *            对话流参与者的名字
     * @return 存放图片文件的路径
     */
    public static String getTalkingflowrImageFilePath(String user_name,
            String file_name) {
        // Hashing the name here means a given name maps to the folder CreateshowmeFileDir made
        // from that same string.
        String newID = getMD5(user_name);
        return getSDPath() + showmeImagePath + newID + File.separator
                + file_name;
    }

    /**
     * 返回存放录音文件的路径
     * 
     * @param user_name
     *            对话流参与者的名字
     * @return 存放录音文件的路径
     */
    public static String getTalkingflowrRecordFilePath(String user_name,
            String file_name) {
        String newID = getMD5(user_name);
        return getSDPath() + showmeRecordPath + newID + File.separator
                + file_name;
    }



    /**
     * 删除文件
     * 
     * @param path
     *            文件路径
     * @return boolean 是否成功
     */
    public static boolean deleteFile(String path, String userID) {
        // A null path is rejected before any File is built.
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // When the path names an existing file it is deleted, and true is returned whatever delete
        // itself reports.
        if (file.isFile() && file.exists()) {
            file.delete();
            return true;
        }else{
            //如果这个文件不存在
            //then 计算userID是否合号，如果匹配成功，
            //则寻找该目录下的文件是否存在，如果存在则删除
            if(userID!=null){
            // A path with too few separators makes lastIndexOf return -1 and substring throw. The
            // catch below turns that into a false result.
            try{
                String userNewID = getMD5(userID);
                // Splits on the last two separators. For /a/b/uid/pic.jpg this gives pathTemp2
                // /a/b, userIDTemp uid and fileNameTemp pic.jpg, and the rebuilt path is /a/b/<md5
                // of uid>/pic.jpg.
                int position2 = path.lastIndexOf(File.separator);
                String pathTemp1 = path.substring(0, position2);
                int position1 = pathTemp1.lastIndexOf(File.separator);
                
                String pathTemp2 = path.substring(0, position1);
                String userIDTemp = path.substring(position1+1, position2);
                String fileNameTemp = path.substring(position2+1, path.length());
                // Rewrites the path only when the parent folder name equals the given userID;
                // otherwise the method falls through to false.
                if(userID.equals(userIDTemp)){
                  //如果userID的值木有变化
                  //确定与第二个的切割符号取值，获取文件名字
                    String newPath = pathTemp2 + File.separator + userNewID + File.separator + fileNameTemp;
                    File newFile = new File(newPath);
                    if (newFile.isFile() && newFile.exists()) {
                        newFile.delete();
                        return true;
                        }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            }
        }
        return false;
    }

    /**
     * 创建用户文件夹
     * 
     * @param user_id
     *            用户的id
     */
    public static void CreateUserDir(String user_id) {
        // 检查SD卡的状态
        if (SDExists()) {
            if (user_id != null) {
                CreateshowmeFileDir(user_id);
            }
        }
    }


    /**
     * Paths are built on the calling thread, and deletion runs on a new thread, so the method
     * returns at once. The video folder is not part of this cleanup.
     */
    public static void clean_user_sdcard_data(final String usrID) {

        String enID = getMD5(usrID);

        final String pathRecord = getTalkingflowrRecordPath() + enID + File.separator;
        final String pathImage = getTalkingflowrImagePath() + enID + File.separator;

        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        // false keeps the user folders themselves and removes only what is inside
                        // them.
                        deleteFolderFile(pathImage, false);
                        deleteFolderFile(pathRecord, false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        th.start();
    }

    /**
     * Recursion goes depth-first. Each child is handled before its parent's emptiness check, so a
     * directory is removed only when everything under it was deleted. An empty or null path does
     * nothing.
     */
    private static void deleteFolderFile(String filePath, boolean deleteThisPath)
            throws IOException {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.isDirectory()) {// 如果是目录
            // 递规的方式删除文件夹
                File files[] = file.listFiles();// 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
                    // Children are always passed true, so every nested file and now-empty nested
                    // folder gets deleted.
                    deleteFolderFile(files[i].getAbsolutePath(), true); // 把每个文件用这个方法进行迭代
                }
            } // 删除文件夹
            if (deleteThisPath) {
                if (!file.isDirectory()) {// 如果是文件，删除
                    file.delete();
                } else {// 目录
                    // Listed again after the recursion, so this sees what is left once the
                    // children have been removed.
                    if (file.listFiles().length == 0) {// 目录下没有文件或者目录,删除
                        file.delete();
                    }
                }
            }
        }
    }
 
    /**
     * 转换文件路径 将以前系统生成的绝对路径，转换成当前存在的路径
     * @param path 以前系统生成的绝对路径
     * @return 转换成当前存在的路径
     */
    public static String changeFilePath(String path,String userID){
        // A null path gives null. Only paths containing "showme" whose file is missing are
        // rewritten; any other path comes back unchanged.
        if(path==null){
            return null;
        }else if(path!=null && path.contains("showme")){
            File file = new File(path);
            if(!file.isFile() || !file.exists()){
                try{
                    // Uses the same two-separator split as deleteFile. A null userID throws inside
                    // this try, is caught, and the given path is returned.
                    String userNewID = getMD5(userID);
                    int position2 = path.lastIndexOf(File.separator);
                    String pathTemp1 = path.substring(0, position2);
                    int position1 = pathTemp1.lastIndexOf(File.separator);
                    String pathTemp2 = path.substring(0, position1);
                    String userIDTemp = path.substring(position1+1, position2);
                    String fileNameTemp = path.substring(position2+1, path.length());
                    if(userID.equals(userIDTemp)){
                        String newPath = pathTemp2 + File.separator + userNewID + File.separator + fileNameTemp;
                        File newFile = new File(newPath);
                        // The hashed-folder path is returned only if a file really exists there;
                        // otherwise the caller gets the path it passed in.
                        if(newFile.isFile() && newFile.exists()){
                            return newPath;
                        }
                    }
                }catch(Exception e){
                   e.printStackTrace();
                }
            }
        }
        return path;
        
    }
    
    
    
    /**
     * 保持图片命令,返回值
     * @param ctn 上下文对象
     * @param user_name 用户名
     * @param url_name URL后面的string值
     * @param directoryName 文件夹名称+文件名称
     * @return 0 无SD卡，1 保存成功，2 文件已存在，-1 失败
     */
    public static int saveImageToSD(Context ctn,String user_name,String url_name,String directoryName) {
        // Result codes are 0 for no mounted storage, 1 for copied, 2 for an existing target and -1
        // for a blank name or a failure. The source is the cached file in the user's hashed image
        // folder.
        int resultNumber = -1;
        if (!FileOperate.SDExists()) {
            resultNumber = 0;
        } else {
            int position = url_name.indexOf("!");
            String user_id = getMD5(user_name);
            String fileOldName =  url_name.substring(url_name.lastIndexOf("/") + 1);
            String path = FileOperate.getTalkingflowrImagePath() + user_id
                    +  File.separator + fileOldName + IMAGE_SUFFIX;
            String fileNewName = "";
            if(position>0){
              fileNewName =  url_name.substring(
                      url_name.lastIndexOf("/") + 1, position);
            }else{
                fileNewName = fileOldName;
            }

            // A blank target name skips everything and leaves -1.
            if (fileNewName != null && !"".equals(fileNewName.trim())) {
                File fileFrom = new File(path);
                File filePath = new File(directoryName);
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                File fileTo = new File(directoryName, fileNewName);
                // An existing target is never overwritten; it gives 2 without copying.
                if (!fileTo.exists()) {

                    try {
                        // createNewFile returning false ends with -1. An IOException is printed
                        // and the target deleted, but the copy is still attempted, because
                        // FileOutputStream creates the file itself.
                        if (!fileTo.createNewFile()) {
                            resultNumber=-1;
                            return resultNumber;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        fileTo.delete();
                        
                    }
                    if (copy(fileFrom, fileTo)) {
                        // The scan path joins directoryName and the name with no separator, so
                        // directoryName needs a trailing separator for the scan to name the copied
                        // file.
                        fileScan(ctn, directoryName + fileNewName);
                        resultNumber=1;
                    } else {
                        // After a failed copy the partial target is only marked for deletion when
                        // the VM exits, and the result stays -1.
                        fileTo.deleteOnExit();
                        
                    }
                } else {
                    resultNumber=2;
                }
            }
        }
        return resultNumber;
    }

    /**
     * 保存文件至媒体库
     * 
     * @param ctn
     * @param file
     */
    public static void fileScan(Context ctn, String file) {
        Uri data = Uri.parse("file://" + file);
        ctn.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                data));
    }

    /**
     * 保持图片命令,返回值
     * @param ctn 上下文对象
     * @param url_name URL全路径
     * @param directoryName 文件夹名称+文件名称
     * @return 0 无SD卡，1 保存成功，2 文件已存在，-1 失败
     */
    public static int saveImageToSD(Context ctn,String url_name,String directoryName) {
        // Follows the same flow and result codes as the overload above, but url_name itself is the
        // source file path, and an IOException from createNewFile is only printed.
        int resultNumber = -1;
        if (!FileOperate.SDExists()) {
            resultNumber = 0;
        } else {
            int position = url_name.indexOf("!");
            String fileOldName =  url_name.substring(url_name.lastIndexOf("/") + 1);

            String fileNewName = "";
            if(position>0){
              fileNewName =  url_name.substring(
                      url_name.lastIndexOf("/") + 1, position);
            }else{
                fileNewName = fileOldName;
            }

            if (fileNewName != null && !"".equals(fileNewName.trim())) {
                File fileFrom = new File(url_name);
                File filePath = new File(directoryName);
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                File fileTo = new File(directoryName, fileNewName);
                if (!fileTo.exists()) {

                    try {
                        if (!fileTo.createNewFile()) {
                            resultNumber=-1;
                            return resultNumber;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (copy(fileFrom, fileTo)) {
                        fileScan(ctn, directoryName + fileNewName);
                        resultNumber=1;
                    } else {
                        fileTo.deleteOnExit();
                        
                    }
                } else {
                    resultNumber=2;
                }
            }
        }
        return resultNumber;
    }
    
    

    /**
     * 拷贝文件
     * 
     * @param from
     *            源文件
     * @param to
     *            目的文件
     * @return 拷贝是否成功
     */
    public static boolean copy(File from, File to) {
        // Returns true only after the whole source has been read and written. Any exception during
        // opening or copying leaves false.
        boolean result = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(from),
                    BUFFER_SIZE);
            out = new BufferedOutputStream(new FileOutputStream(to),
                    BUFFER_SIZE);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            // read returns -1 at end of stream; with a non-empty buffer it never returns 0, so the
            // > 0 test stops only at the end.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    // Closing the buffered output flushes its last chunk, so a failure here can
                    // lose data and resets the result to false. A failure closing the input does
                    // not.
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 
     * @param path 要计算摘要的字符串
     * @return MD5 摘要的十六进制字符串
     */
    public static String getMD5(String path) {
        // If MD5 is unavailable the input comes back unhashed, so folder names then equal the raw
        // id. getBytes uses the platform default charset.
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return path;
        }
        md5.update(path.getBytes());
        // Hex digits are joined with no separator.
        return toHexString(md5.digest(), "");
    }

    private static String toHexString(byte[] b, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xff turns a negative byte such as -1 into 255, giving "ff" rather than
            // a sign-extended "ffffffff". Values below 16 give one digit, for example 5 becomes
            // "5".
            sb.append(Integer.toHexString(b[i] & 0xff)).append(sep);
        }
        return sb.toString();
    }
}
