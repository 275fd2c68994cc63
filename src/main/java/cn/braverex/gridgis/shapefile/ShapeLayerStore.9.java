package cn.braverex.gridgis.shapefile;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import cn.braverex.gridgis.controls.App;
import cn.braverex.gridgis.geometry.IEnvelope;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the main database and the loaded layers, keyed by name. saveLayer copies one layer from
 * its own <layer>.dat SQLite file back into the main database.
 */
final class ShapeLayerStore {
    private String dbPath;
    private String dirPath;
    Hashtable layers;
    SQLiteDatabase database;

    private String tableName;
    private Comparator comparator = new LayerComparator(this);
    private int headerSize = 52;
    private double[] bounds = new double[4];
    private IEnvelope extent = null;
    boolean autoLink = true;
    private boolean inTransaction = false;

    /**
     * Returns 1 on success. Returns 0 if <dirPath><layerName>.dat does not exist or any step
     * throws. The .dat file is read-only here and is deleted once its data has been copied.
     */
    public int saveLayer(String layerName) {
        String dbName = String.format("%s%s.dat", dirPath, layerName);
        File dbFile = new File(dbName);
        if (!dbFile.exists())
            return 0;

        ShapefileReaderBase layer = (ShapefileReaderBase) layers.get(layerName);

        if (layer instanceof ShapefileWriter) {

            ((ShapefileWriter)layer).layerName = String.format("%s%s.bin", dirPath, layer.filePath);

            try {
                beginIndexUpdate();
                SQLiteDatabase db = SQLiteDatabase.openDatabase(dbName, null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

                // The old row is deleted before the .dat row is inserted, so the table keeps one
                // params row per layer.
                database.execSQL("delete from fixed_layer_params where table_name=?", new Object[]{layer.filePath});
                Cursor cursor = db.rawQuery("select table_name,geometry_type,name_field,idxOffset,idxLength,xmin,ymin,xmax,ymax,dbf_header,charset from fixed_layer_params where table_name=?", new String[]{layer.filePath});
                // If the .dat has no row for this layer, the reads below throw and the method
                // returns 0.
                cursor.moveToNext();

                ContentValues values = new ContentValues();
                values.put("table_name", cursor.getString(0));
                values.put("geometry_type", cursor.getInt(1));
                values.put("name_field", cursor.getString(2));
                values.put("idxOffset", cursor.getInt(3));
                values.put("idxLength", cursor.getInt(4));
                values.put("xmin", cursor.getFloat(5));
                values.put("ymin", cursor.getFloat(6));
                values.put("xmax", cursor.getFloat(7));
                values.put("ymax", cursor.getFloat(8));
                values.put("dbf_header", cursor.getBlob(9));
                values.put("charset", cursor.getString(10));
                database.insert("fixed_layer_params", null, values);
                cursor.close();

                database.execSQL("delete from fixed_layer_table_layout where table_name=?", new Object[]{layer.filePath});
                Vector names = new Vector();
                cursor = db.rawQuery("select * from fixed_layer_table_layout", null);
                while (cursor.moveToNext()) {
                    // The whole layout table is scanned, and table names are matched without
                    // regard to case.
                    if (cursor.getString(0).equalsIgnoreCase(layer.filePath)) {
                        String name = cursor.getString(1);
                        names.addElement(name);
                        database.execSQL("insert into [fixed_layer_table_layout] (table_name,column_name,data_type,length,decimals) values(?,?,?,?,?)",
                                new Object[]{layer.filePath, name, String.valueOf(cursor.getString(2).charAt(0)), cursor.getInt(3), cursor.getInt(4)});
                    }
                }
                cursor.close();

                // The table is dropped and rebuilt, so its previous rows are discarded rather than
                // merged. All attribute columns are recreated as nvchar.
                database.execSQL(String.format("drop table [%s]", layer.filePath));
                int size = names.size();
                StringBuilder sql = new StringBuilder();
                sql.append("CREATE TABLE IF NOT EXISTS [");
                sql.append(layer.filePath);
                sql.append("] (");
                for (int i = 0; i < size; i++) {
                    sql.append("[" + (String) names.get(i) + "] nvchar,");
                }
                sql.append("__mbr BLOB);");
                database.execSQL(sql.toString());

                StringBuilder sb = new StringBuilder();
                sb.append("insert into ");
                sb.append("[" + layer.filePath + "]");
                sb.append(" values (");
                // One extra placeholder for the __mbr column.
                size++;
                for (int i = 0; i < size; i++)
                    sb.append("?,");
                sb.deleteCharAt(sb.length() - 1);
                sb.append(");");
                String SQL = sb.toString();

                Object[] args = new Object[size];
                String table = String.format("[%s]", layer.filePath);
                int rowid = 0;
                int rows;
                // Rows are copied in rowid windows of 300, such as (0,300] then (300,600]. The
                // first window that yields fewer than 300 rows ends the loop, so rowids are
                // expected to run densely from 1.
                do {
                    cursor = db.rawQuery(String.format("select * from %s where rowid>%d and rowid<=%d", table, rowid, rowid + 300), null);
                    rowid += 300;
                    rows = 0;
                    while (cursor.moveToNext()) {
                        // Every column except the last is copied as a string. The last column,
                        // __mbr, is copied as a blob. Values go in by position, so the recreated
                        // table must list its columns in the order the layout rows came in.
                        for (int i = 0; i < size - 1; i++)
                            args[i] = cursor.getString(i);
                        args[size - 1] = cursor.getBlob(size - 1);
                        database.execSQL(SQL, args);
                        rows++;
                    }
                } while (rows == 300);
                cursor.close();
                db.close();

                File file = new File(dirPath + layer.filePath + ".dat");
                file.delete();

                File oldIndex = new File(dirPath + "map.idx");
                File newIndex = new File(dirPath + "__map.idx");
                // The output is opened in append mode, so any earlier file is removed first.
                if (newIndex.exists())
                    newIndex.delete();
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(
                        newIndex, true));

                BufferedInputStream in = new BufferedInputStream(new FileInputStream(oldIndex));
                // The first 6 bytes of map.idx are carried over unchanged as the header of the new
                // index.
                byte[] buf = new byte[6];
                in.read(buf);
                in.close();
                out.write(buf);

                // Rebuild the index file: the saved layer's block comes from its .bin file, the others from the old index
                cursor = database.rawQuery("select table_name,idxOffset,idxLength from fixed_layer_params", null);
                // Running write position in __map.idx. It starts at 6, after the header, and each
                // copied block moves it on by that block's length.
                int offset = 6;
                while (cursor.moveToNext()) {
                    ShapefileReaderBase lyr = (ShapefileReaderBase) layers.get(cursor.getString(0));
                    if (lyr instanceof ShapefileWriter) {
                        ShapefileWriter writer = (ShapefileWriter) lyr;
                        int o = cursor.getInt(1);
                        int l = cursor.getInt(2);
                        // numFields and numRecords hold the block's new length and offset here.
                        // The update loop below writes them back as idxLength and idxOffset.
                        writer.numFields = l;

                        // For the saved layer, idxOffset comes from the .dat params row just
                        // copied, so it points into the layer's .bin file. Every other layer's
                        // block is still read from the old map.idx.
                        if (!lyr.filePath.equalsIgnoreCase(layerName)) {
                            byte[] idx = new byte[l];
                            in = new BufferedInputStream(new FileInputStream(dirPath + "map.idx"));
                            in.skip(o);
                            in.read(idx);
                            in.close();
                            out.write(idx);
                            writer.numRecords = offset;
                            offset += l;
                        } else {
                            byte[] idx = new byte[l];
                            in = new BufferedInputStream(new FileInputStream(dirPath + lyr.filePath + ".bin"));
                            in.skip(o);
                            in.read(idx);
                            in.close();
                            out.write(idx);
                            writer.numRecords = offset;
                            offset += l;
                        }
                    }
                }
                out.close();

                // Every writer layer gets its params row rewritten with the offset and length
                // recorded while building the new index.
                Enumeration elms = layers.elements();
                while (elms.hasMoreElements()) {
                    ShapefileReaderBase lyr = (ShapefileReaderBase) elms.nextElement();
                    if (lyr instanceof ShapefileWriter) {
                        ShapefileWriter writer = (ShapefileWriter) lyr;
                        database.execSQL("update fixed_layer_params set idxOffset=?,idxLength=? where table_name=?",
                                new Object[]{writer.numRecords, writer.numFields, lyr.filePath});
                    }
                }
                commitTransaction();

                if (!inTransaction) {
                    String pwd = App.getInstance().getPassword();
                    if (pwd != null) {
                        if (autoLink)
                            ShapeDatabase.relink();
                        ShapeDatabase.en(pwd, dbPath);
                    }
                }

                // The old index is replaced only after the database commit. If anything throws
                // earlier, map.idx stays as it was, and a leftover __map.idx is deleted at the
                // start of the next save.
                oldIndex.delete();
                newIndex.renameTo(oldIndex);
            } catch (Exception e) {
                return 0;
            }
        } else {
            try {
                beginIndexUpdate();
                SQLiteDatabase db = SQLiteDatabase.openDatabase(dbName, null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

                database.execSQL("delete from layer_params where table_name=?", new Object[]{layer.filePath});
                Cursor cursor = db.rawQuery("select * from layer_params where table_name=?", new String[]{layer.filePath});
                cursor.moveToNext();

                ContentValues values = new ContentValues();
                values.put("table_name", cursor.getString(0));
                values.put("geometry_type", cursor.getInt(1));
                values.put("name_field", cursor.getString(2));
                values.put("xmin", cursor.getFloat(3));
                values.put("ymin", cursor.getFloat(4));
                values.put("xmax", cursor.getFloat(5));
                values.put("ymax", cursor.getFloat(6));
                values.put("dbf_header", cursor.getBlob(7));
                // The charset column is copied only when the .dat's layer_params has a ninth
                // column.
                if (cursor.getColumnCount() > 8) {
                    values.put("charset", cursor.getString(8));
                }
                database.insert("layer_params", null, values);
                cursor.close();

                database.execSQL("delete from layer_table_layout where table_name=?", new Object[]{layer.filePath});
                Vector names = new Vector();
                cursor = db.rawQuery("select * from layer_table_layout", null);
                while (cursor.moveToNext()) {
                    if (cursor.getString(0).equalsIgnoreCase(layer.filePath)) {
                        String name = cursor.getString(1);
                        names.addElement(name);
                        database.execSQL("insert into [layer_table_layout] (table_name,column_name,data_type,length,decimals) values(?,?,?,?,?)",
                                new Object[]{layer.filePath, name, String.valueOf(cursor.getString(2).charAt(0)), cursor.getInt(3), cursor.getInt(4)});
                    }
                }
                cursor.close();

                database.execSQL(String.format("drop table [%s]", layer.filePath));
                int size = names.size();
                StringBuilder sql = new StringBuilder();
                sql.append("CREATE TABLE IF NOT EXISTS [");
                sql.append(layer.filePath);
                sql.append("] (");
                for (int i = 0; i < size; i++) {
                    sql.append("[" + (String) names.get(i) + "] nvchar,");
                }
                sql.append("[xmin] FLOAT, [ymin] FLOAT, [xmax] FLOAT, [ymax] FLOAT, [shape] BLOB);");
                database.execSQL(sql.toString());

                StringBuilder sb = new StringBuilder();
                sb.append("insert into ");
                sb.append("[" + layer.filePath + "]");
                sb.append(" values (");
                // Five extra placeholders, one each for xmin, ymin, xmax, ymax and shape. For
                // example, 3 attribute columns give 8 parameters.
                size += 5;
                for (int i = 0; i < size; i++)
                    sb.append("?,");
                sb.deleteCharAt(sb.length() - 1);
                sb.append(");");
                String SQL = sb.toString();

                Object[] args = new Object[size];
                String table = String.format("[%s]", layer.filePath);
                int rowid = 0;
                int rows;
                do {
                    cursor = db.rawQuery(String.format("select * from %s where rowid>%d and rowid<=%d", table, rowid, rowid + 300), null);
                    rowid += 300;
                    rows = 0;
                    while (cursor.moveToNext()) {
                        for (int i = 0; i < size - 5; i++)
                            args[i] = cursor.getString(i);
                        args[size - 5] = cursor.getFloat(size - 5);
                        args[size - 4] = cursor.getFloat(size - 4);
                        args[size - 3] = cursor.getFloat(size - 3);
                        args[size - 2] = cursor.getFloat(size - 2);
                        args[size - 1] = cursor.getBlob(size - 1);
                        database.execSQL(SQL, args);
                        rows++;
                    }
                } while (rows == 300);
                cursor.close();

                // The spatial index node table is dropped and rebuilt from the .dat in the same
                // 300-row windows. Its id column is the primary key.
                database.execSQL(String.format("drop table [idx_%s_node]", layer.filePath));
                sql = new StringBuilder();
                sql.append("CREATE TABLE IF NOT EXISTS [idx_");
                sql.append(layer.filePath);
                sql.append("_node] ([id] INT, [xmin] FLOAT, [ymin] FLOAT, [xmax] FLOAT, [ymax] FLOAT, [data] BLOB, PRIMARY KEY ([id]));");
                database.execSQL(sql.toString());

                SQL = String.format("insert into [idx_%s_node] values (?,?,?,?,?,?)", layer.filePath);
                args = new Object[6];
                rowid = 0;
                do {
                    cursor = db.rawQuery(String.format("select * from [idx_%s_node] where rowid>%d and rowid<=%d", layer.filePath, rowid, rowid + 300), null);
                    rowid += 300;
                    rows = 0;
                    while (cursor.moveToNext()) {
                        args[0] = cursor.getInt(0);
                        args[1] = cursor.getFloat(1);
                        args[2] = cursor.getFloat(2);
                        args[3] = cursor.getFloat(3);
                        args[4] = cursor.getFloat(4);
                        args[5] = cursor.getBlob(5);
                        database.execSQL(SQL, args);
                        rows++;
                    }
                } while (rows == 300);
                cursor.close();

                commitTransaction();

                if (!inTransaction) {
                    String pwd = App.getInstance().getPassword();
                    if (pwd != null) {
                        if (autoLink)
                            ShapeDatabase.relink();
                        ShapeDatabase.en(pwd, dbPath);
                    }
                }

                db.close();

                File file = new File(dirPath + layer.filePath + ".dat");
                System.out.println(file.getAbsolutePath());
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 1;
    }

    /**
     * Marks the current transaction on database as successful and ends it. That transaction must
     * already be open. The database is passed to ShapeDatabase.en only when inTransaction was set
     * and a password exists. inTransaction is always cleared on return.
     */
    void commitTransaction() {
        database.setTransactionSuccessful();
        database.endTransaction();
        String pwd = App.getInstance().getPassword();
        if (inTransaction && (pwd != null)) {
            ShapeDatabase.en(pwd, dbPath);
        }
        inTransaction = false;
    }
}
