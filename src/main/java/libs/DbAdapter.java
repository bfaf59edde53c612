/*
 * Stores a single user row and the recorded notification ids in a local SQLite database. Call open
 * before any query, because db stays null until then.
 */
package libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbAdapter {
	private static final String NOME_BANCO = "partiu.db";
	private static final int VERSAO_BANCO = 1;
	/**
	 * This order fixes positions: usuario() maps values by it, and in a cursor index 0 is nome, 4
	 * escola and 5 cidade.
	 */
	private static final String[] COLUNAS_USUARIO = {"nome", "cpf", "celular", "email", "escola", "cidade", "curso1", "curso2"};

	private final DbHelper helper;
	private SQLiteDatabase db;

	public DbAdapter(Context context) {
		helper = new DbHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public Cursor obterUSUARIO() {
		// The limit "1" plus moveToFirst lets callers read columns at once; the caller must close
		// the cursor.
		Cursor c = db.query("usuario", COLUNAS_USUARIO, null, null, null, null, null, "1");
		c.moveToFirst();
		return c;
	}

	public void atualizarUSUARIO(String nome, String cpf, String celular, String email, String escola, String cidade, String curso1, String curso2) {
		// With no where clause every row changes; onCreate seeds exactly one row.
		db.update("usuario", usuario(nome, cpf, celular, email, escola, cidade, curso1, curso2), null, null);
	}

	public boolean isNOTIFICACAO(int id) {
		Cursor c = db.rawQuery("SELECT id FROM notificacao WHERE id = ?", new String[]{String.valueOf(id)});
		boolean existe = c.getCount() > 0;
		c.close();
		return existe;
	}

	public void inserirNOTIFICACAO(int id) {
		ContentValues valores = new ContentValues();
		valores.put("id", id);
		// A duplicate id breaks the primary key, and insert then returns -1 instead of throwing.
		db.insert("notificacao", null, valores);
	}

	/**
	 * Needs at least eight values, matched to the columns by position.
	 */
	private static ContentValues usuario(String... dados) {
		ContentValues valores = new ContentValues();
		for (int i = 0; i < COLUNAS_USUARIO.length; i++)
			valores.put(COLUNAS_USUARIO[i], dados[i]);
		return valores;
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, NOME_BANCO, null, VERSAO_BANCO);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE usuario (nome TEXT NOT NULL, cpf TEXT NOT NULL, celular TEXT NOT NULL, email TEXT NOT NULL, "
					+ "escola TEXT NOT NULL, cidade TEXT NOT NULL, curso1 TEXT NOT NULL, curso2 TEXT NOT NULL)");
			db.execSQL("CREATE TABLE notificacao (id INTEGER PRIMARY KEY)");
			// An all-empty row meets the NOT NULL rules and gives atualizarUSUARIO a row to
			// change.
			db.insert("usuario", null, usuario("", "", "", "", "", "", "", ""));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
