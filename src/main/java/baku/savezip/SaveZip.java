/*
 * Unpacks a ZIP held in memory into the app's private files directory, one file per entry, then
 * records a version number under a caller-chosen key through Preference. Entry paths are cut down
 * to their last name, so entries with the same name in different folders overwrite each other and
 * the later one wins. The version is stored only when every entry was written without an
 * IOException.
 */
package baku.savezip;

import android.content.Context;

import baku.preference.Preference;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SaveZip {

    /**
     * バイト配列をストリーム変換し、内部ストレージに保存する
     * 
     * @param context Context
     * @param verkey バージョンを保存するキー
     * @param ver バージョン
     * @param zipbuffer バイト配列
     * @return true: 成功, false: 失敗
     */
    public static boolean save(Context context, String verkey, long ver, byte[] zipbuffer) {
        // Zipファイル保存準備
        BufferedOutputStream out = null;
        
        boolean res = false;

        // try-catch文を開始します。
        try {

            InputStream in = new ByteArrayInputStream(zipbuffer);

            // BufferedInputStreamのオブジェクトを初期化します。
            in = new BufferedInputStream(in);

            // ZIP圧縮されたデータを読み込むためにZipInputStreamを使います。
            ZipInputStream zis = new ZipInputStream(in);

            ZipEntry ze;
            // zis.getNextEntry()は、読み込むエントリがない場合はnullを返します。
            while ((ze = zis.getNextEntry()) != null) {
                // A directory entry holds no file.
                if (ze.isDirectory()) {
                    continue;
                }

                // 取得したパスからファイル名を作成します。
                File file = new File(ze.getName());
                // Drops any folder part: "img/icons/a.png" becomes "a.png".
                String filename = file.getName();

                // 内部ストレージのファイルを出力の対象とします。
                out = new BufferedOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));

                byte[] buffer = new byte[1024];
                int size;
                // Copies the entry in chunks of up to 1024 bytes until read returns -1 at the end
                // of the entry.
                while ((size = zis.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                }

                zis.closeEntry();
                out.close();
            }
            // Reached only after the last entry. If an IOException stops the loop, the old version
            // stays and false is returned, but files already written remain.
            Preference.setLongPreference(context, verkey, ver);
            res = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A failure mid entry leaves its file open.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }
}
