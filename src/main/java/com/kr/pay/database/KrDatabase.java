/*
 * Stores Google Play receipts in a one-table SQLite database keyed by purchase token, with a
 * reported flag that stays 0 until the pay server has the receipt. Callers save through
 * saveReceiptToDatabase and read either all rows or only rows with reported = 0 through query.
 * recheck hands each unreported receipt to a ReceiptReporter. One instance comes from getInstance,
 * and mStopCheck gates recheck so it runs once until the flag is cleared.
 */
package com.kr.pay.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kr.pay.database.bean.KrPayReceipt;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Play receipts, kept until the pay server has them, and the re-check that reports the
 * unreported ones again.
 */
public class KrDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "kr_pay.db";
    private static final String TABLE = "receipts";
    /**
     * Created lazily under the class lock. It is built from the application context, so the helper
     * never holds on to an activity.
     */
    private static KrDatabase sInstance;
    /**
     * Set by the first run of recheck; later calls return at once until setStopCheck(false) clears
     * it.
     */
    private boolean mStopCheck = false;

    /**
     * Called once per unreported receipt, synchronously inside recheck's loop.
     */
    public interface ReceiptReporter {
        void report(KrPayReceipt receipt);
    }

    private KrDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized KrDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KrDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // purchase_token is the primary key, which is what makes a second save of the same
        // purchase a conflict in saveReceiptToDatabase.
        db.execSQL("CREATE TABLE " + TABLE + " (purchase_token TEXT PRIMARY KEY, order_num TEXT, "
                + "purchase_json TEXT, signature TEXT, reported INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saves the receipt; with update, a stored receipt of the same purchase is replaced, else kept.
     */
    public void saveReceiptToDatabase(KrPayReceipt receipt, boolean update) {
        ContentValues values = new ContentValues();
        values.put("purchase_token", receipt.getPurchaseToken());
        values.put("order_num", receipt.getOrderNum());
        values.put("purchase_json", receipt.getPurchaseJson());
        values.put("signature", receipt.getSignature());
        values.put("reported", receipt.getReported());
        // With update, CONFLICT_REPLACE deletes the old row and writes the new one, for example to
        // store reported = 1. Without it, CONFLICT_IGNORE keeps the stored row and drops the new
        // values.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                update ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
    }

    public List<KrPayReceipt> getReceipts() {
        return query(null, null);
    }

    public List<KrPayReceipt> getUnreportedReceipts() {
        // reported is compared with "0", so only rows never marked reported come back.
        return query("reported = ?", new String[]{"0"});
    }

    private List<KrPayReceipt> query(String selection, String[] args) {
        List<KrPayReceipt> receipts = new ArrayList<>();
        // A null selection and null args return every row. Try-with-resources closes the cursor
        // even when getColumnIndexOrThrow throws on a missing column.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                receipts.add(new KrPayReceipt(cursor.getString(cursor.getColumnIndexOrThrow("order_num")),
                        cursor.getString(cursor.getColumnIndexOrThrow("purchase_token")),
                        cursor.getString(cursor.getColumnIndexOrThrow("purchase_json")),
                        cursor.getString(cursor.getColumnIndexOrThrow("signature")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("reported"))));
            }
        }
        return receipts;
    }

    public void setStopCheck(boolean stopCheck) {
        mStopCheck = stopCheck;
    }

    /**
     * Reports the unreported receipts again, unless stopped; it stops until a report fails.
     */
    public void recheck(ReceiptReporter reporter) {
        if (mStopCheck) {
            return;
        }
        // The flag is set before the loop, so a reporter that calls recheck again does not start a
        // second pass.
        mStopCheck = true;
        for (KrPayReceipt receipt : getUnreportedReceipts()) {
            reporter.report(receipt);
        }
    }
}
