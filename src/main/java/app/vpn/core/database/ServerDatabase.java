/*
 * Keeps servers in one SQLite table, Servers, in servers.db, mapping each Server field to a column
 * of the same name. Every read goes through query, which returns new Server objects ordered by id.
 * Writes build their ContentValues with values. A version change drops the table and recreates it
 * empty.
 */
package app.vpn.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.vpn.core.model.entity.Server;

import java.util.ArrayList;

/**
 * The server list kept on the device, table Servers.
 */
public class ServerDatabase extends SQLiteOpenHelper {
    public ServerDatabase(Context context) {
        // Version 1; raising it runs onUpgrade, which discards every stored server.
        super(context, "servers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so it doubles as the row id and is unique.
        db.execSQL("CREATE TABLE Servers (id INTEGER PRIMARY KEY, labelName TEXT, countryName TEXT,"
                + " flagCode TEXT, countryCode TEXT, config TEXT, configName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: every row is lost and must be loaded again.
        db.execSQL("DROP TABLE IF EXISTS Servers");
        onCreate(db);
    }

    public ArrayList<Server> getAllServers() {
        return query(null, null);
    }

    public ArrayList<Server> getServersById(String id) {
        // id is the primary key, so the list holds at most one server.
        return query("id = ?", id);
    }

    public ArrayList<Server> getServersByCountryCode(String countryCode) {
        return query("countryCode = ?", countryCode);
    }

    /**
     * True when a row with this id exists; it reads that full row to find out.
     */
    public boolean hasServer(int id) {
        return !getServersById(String.valueOf(id)).isEmpty();
    }

    public void addServer(Server server) {
        // insertOrThrow throws SQLException when the id already exists, so existing rows go
        // through updateServer.
        getWritableDatabase().insertOrThrow("Servers", null, values(server));
    }

    public void updateServer(int id, Server server) {
        // values also writes server.id, so the row's key changes when it differs from the id that
        // was matched.
        getWritableDatabase().update("Servers", values(server), "id = ?", new String[]{String.valueOf(id)});
    }

    private ArrayList<Server> query(String selection, String arg) {
        ArrayList<Server> servers = new ArrayList<>();
        // Try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = getReadableDatabase().query("Servers", null, selection,
                arg == null ? null : new String[]{arg}, null, null, "id")) {
            while (cursor.moveToNext()) {
                Server server = new Server();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing.
                server.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                server.labelName = cursor.getString(cursor.getColumnIndexOrThrow("labelName"));
                server.countryName = cursor.getString(cursor.getColumnIndexOrThrow("countryName"));
                server.flagCode = cursor.getString(cursor.getColumnIndexOrThrow("flagCode"));
                server.countryCode = cursor.getString(cursor.getColumnIndexOrThrow("countryCode"));
                server.config = cursor.getString(cursor.getColumnIndexOrThrow("config"));
                server.configName = cursor.getString(cursor.getColumnIndexOrThrow("configName"));
                servers.add(server);
            }
        }
        return servers;
    }

    /**
     * ContentValues stores a null String field as SQL NULL.
     */
    private static ContentValues values(Server server) {
        ContentValues values = new ContentValues();
        values.put("id", server.id);
        values.put("labelName", server.labelName);
        values.put("countryName", server.countryName);
        values.put("flagCode", server.flagCode);
        values.put("countryCode", server.countryCode);
        values.put("config", server.config);
        values.put("configName", server.configName);
        return values;
    }
}
