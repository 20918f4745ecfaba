/*
 * Keeps the operator table. The first open of allmodule.db creates operatorlist and inserts each
 * line of the raw CSV. getOperatorList reads back the rows of one ServiceType as beans, in file
 * order. BasePage.OperatorList builds a new helper on each call, so the table is created on the
 * first read.
 */
package com.allmodulelib.HelperLib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allmodulelib.BeansLib.OperatorListGeSe;
import com.allmodulelib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;

/** The operators stored on the phone, filled on create from res/raw/operators.csv. */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "allmodule.db";
    private static final String TABLE_OPERATOR = "operatorlist";
    private final Context context;

    public DatabaseHelper(Context context) {
        // Version 1; raising it makes onUpgrade drop the table and refill it from the CSV.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_OPERATOR + " (OprID TEXT, ServiceName TEXT, SMSCode TEXT, ServiceId TEXT,"
                + " ServiceType TEXT, PlansLink TEXT, Oprcuscarno TEXT)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.operators)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the first included, becomes a row. Splitting with limit -1 keeps
                // trailing empty fields, so "a,b,c,d,e,," still gives the seven values the
                // statement binds, in column order.
                db.execSQL("INSERT INTO " + TABLE_OPERATOR + " VALUES (?,?,?,?,?,?,?)", line.split(",", -1));
            }
        } catch (IOException e) {
            // onCreate cannot throw IOException, so a failed read surfaces as an unchecked
            // exception and the opening call fails.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OPERATOR);
        onCreate(db);
    }

    public ArrayList<OperatorListGeSe> getOperatorList(String serviceType) {
        ArrayList<OperatorListGeSe> list = new ArrayList<>();
        // Rows come in rowid order, i.e. insert order; a type with no rows gives an empty list.
        try (Cursor c = getReadableDatabase().query(TABLE_OPERATOR, null, "ServiceType=?", new String[]{serviceType}, null, null, "rowid")) {
            while (c.moveToNext()) {
                OperatorListGeSe opr = new OperatorListGeSe();
                opr.setOprID(c.getString(c.getColumnIndexOrThrow("OprID")));
                opr.setServiceName(c.getString(c.getColumnIndexOrThrow("ServiceName")));
                opr.setSMSCode(c.getString(c.getColumnIndexOrThrow("SMSCode")));
                opr.setServiceId(c.getString(c.getColumnIndexOrThrow("ServiceId")));
                opr.setPlansLink(c.getString(c.getColumnIndexOrThrow("PlansLink")));
                opr.setOprcuscarno(c.getString(c.getColumnIndexOrThrow("Oprcuscarno")));
                list.add(opr);
            }
        }
        return list;
    }
}
