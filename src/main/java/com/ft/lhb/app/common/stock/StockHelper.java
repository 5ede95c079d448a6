/*
 * Keeps the local STOCK table in step with the server. On first use the singleton seeds the table
 * from a bundled stock.xml. checkUpdate then compares the stored stockListCode with the server's
 * version info and chooses an incremental JSON patch or a full XML reload. updateByJson falls back
 * to updateByXml when its download or parse fails, and both store the new code in preferences only
 * after success. searchStocks queries the table and posts up to 50 matches to a Handler as message
 * what 2.
 */
package com.ft.lhb.app.common.stock;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.ft.lhb.MyApplication;
import com.ft.lhb.app.bean.StockVersionBean;
import com.ft.lhb.app.common.db.DBCacheHelper;
import com.ft.lhb.app.common.db.bean.Stock;
import com.ft.lhb.app.common.db.bean.StockDao;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.RequestFactory;
import com.ft.lhb.network.callback.BeanCallBack;
import com.ft.lhb.utils.ConvertUtils;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.PreferencesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StockHelper {

	/**
	 * Built eagerly at class load, so migrateStocks in the constructor runs its database check and
	 * possible XML parse on whichever thread first touches StockHelper.
	 */
	private static final StockHelper instance = new StockHelper();

	private StockHelper() {
		migrateStocks();
	}

	public static StockHelper getInstance() {
		return instance;
	}

	private void updateByJson(StockVersionBean bean) {
		// The download runs in doInBackground, while parsing and database writes happen in
		// onPostExecute, on the main thread.
		new AsyncTask<StockVersionBean, Void, StockVersionBean>() {

			// Maps each object's c, n and s keys to id, name and short name. Codes starting with
			// SH or SZ are flagged ignore, which hides them from searches: SH600000 is ignored,
			// while a code without either prefix is kept.
			private List<Stock> parseStocks(JSONArray jArray)
					throws JSONException {
				Stock stock;
				int length = jArray.length();
				List<Stock> stocks = new ArrayList<>(length);
				for (int i = 0; i < length; i++) {
					stock = new Stock();
					JSONObject jObject = jArray.getJSONObject(i);
					// getString throws JSONException when a key is missing, which abandons the
					// whole patch and triggers the XML fallback.
					String code = jObject.getString("c");
					stock.setId(code);
					stock.setName(jObject.getString("n"));
					stock.setSName(jObject.getString("s"));
					if (code != null && !code.startsWith("SH")
							&& !code.startsWith("SZ"))
						stock.setIgnore(false);
					else
						stock.setIgnore(true);
					stocks.add(stock);
				}
				return stocks;
			}

			@Override
			protected StockVersionBean doInBackground(StockVersionBean... params) {
				try {
					URL url = new URL(params[0].getJsonUrl());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					conn.connect();
					InputStream is = conn.getInputStream();
					// The jsonUrl field is reused to carry the downloaded body, so from here on it
					// holds JSON text rather than an address; null marks a failed download.
					params[0].setJsonUrl(ConvertUtils.readStreamToString(is));
				} catch (IOException e) {
					e.printStackTrace();
					params[0].setJsonUrl(null);
				}
				return params[0];
			}

			@Override
			protected void onPostExecute(final StockVersionBean bean) {
				if (bean.getJsonUrl() != null) {
					try {
						JSONObject jObject = new JSONObject(bean.getJsonUrl());
						final List<Stock> stocks = new ArrayList<>();
						// Rows under add and under modify both go through insert.
						stocks.addAll(parseStocks(jObject.getJSONArray("add")));
						stocks.addAll(parseStocks(jObject
								.getJSONArray("modify")));
						// Rows listed under del are passed to update flagged ignore, which hides
						// them from searches.
						final List<Stock> deleted = parseStocks(jObject
								.getJSONArray("del"));
						DBCacheHelper.getInstance().getDaoSession()
								.runInTx(new Runnable() {
									@Override
									public void run() {
										for (Stock stock : stocks)
											DBCacheHelper.getInstance().insert(
													stock);
										for (Stock stock : deleted) {
											stock.setIgnore(true);
											DBCacheHelper.getInstance().update(
													stock);
										}
										LogUtils.i("increment update stock list success");
										// The new code is saved inside the transaction, after
										// every row has been written.
										PreferencesUtils
												.put("device",
														MyApplication
																.getInstance(),
														"stockListCode",
														bean.getNewCode());
									}
								});
						// Returning here means the XML fallback below runs only after a failed
						// download or a JSON error.
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				updateByXml(bean);
			}

		}.execute(bean);
	}

	/**
	 * Reads item elements whose first three attributes are code, name and short name, then
	 * replaces the whole table through saveStocks. The stream is closed here rather than by the
	 * caller.
	 */
	private void parseXml(InputStream is) throws IOException,
			XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		Stock stock = null;
		List<Stock> stocks = new ArrayList<>();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("item")) {
					stock = new Stock();
					// Attributes are read by position, so their order in the XML matters, not
					// their names.
					String code = parser.getAttributeValue(0);
					stock.setId(code);
					stock.setName(parser.getAttributeValue(1));
					stock.setSName(parser.getAttributeValue(2));
					if (code != null && !code.startsWith("SH")
							&& !code.startsWith("SZ"))
						stock.setIgnore(false);
					else
						stock.setIgnore(true);
				}
				break;
			// Any end tag after an item start completes that stock. Resetting it to null keeps
			// later end tags from adding it again.
			case XmlPullParser.END_TAG:
				if (stock != null) {
					stocks.add(stock);
					stock = null;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		is.close();
		saveStocks(stocks);
	}

	/**
	 * Numeric keys match anywhere in ID and other keys match anywhere in S_NAME. Both skip ignored
	 * rows and cap the result at 50. The list goes to the handler as message what 2 even when
	 * empty, while an empty or null key sends no message at all.
	 */
	private void queryStocks(final String key, final boolean numeric,
			final Handler handler) {
		if (!TextUtils.isEmpty(key))
			DBCacheHelper.getInstance().getDaoSession()
					.runInTx(new Runnable() {
						@Override
						public void run() {
							List<Stock> stocks = new ArrayList<>();
							if (numeric)
								stocks = DBCacheHelper
										.getInstance()
										.queryRaw(
												Stock.class,
												"where ID like ? and IGNORE = 0 order by ID limit 50",
												new String[] { "%" + key + "%" });
							else {
								// replace turns each occurrence of the key into '0' before
								// sorting, so names where the key appears earlier sort first. With
								// key AB, ABC becomes 0C and XAB becomes X0, and 0C sorts before
								// X0.
								String sql = "select ID,NAME,S_NAME,replace(S_NAME,?,'0') as sm from STOCK where S_NAME like ? and IGNORE = 0 order by sm limit 50";
								Cursor cursor = DBCacheHelper
										.getInstance()
										.getDaoSession()
										.getDatabase()
										.rawQuery(
												sql,
												new String[] { key, "%" + key + "%" });
								if (cursor != null && cursor.moveToFirst()) {
									do {
										Stock stock = new Stock();
										stock.setId(cursor.getString(0));
										stock.setName(cursor.getString(1));
										stock.setSName(cursor.getString(2));
										stocks.add(stock);
									} while (cursor.moveToNext());
								}
								if (cursor != null)
									cursor.close();
							}
							LogUtils.d("search stock list size:" + stocks.size());
							handler.obtainMessage(2, stocks).sendToTarget();
						}
					});
	}

	/**
	 * Rebuilds STOCK from the given list with multi-row INSERT statements inside one transaction.
	 * Single quotes are escaped by doubling them, and a null field is written as the text null
	 * through String.valueOf.
	 */
	private void saveStocks(final List<Stock> stocks) {
		// Existing rows are removed first, so the table ends up holding exactly the parsed list.
		DBCacheHelper.getInstance().deleteAll(Stock.class);
		DBCacheHelper.getInstance().getDaoSession().runInTx(new Runnable() {
			@Override
			public void run() {
				long mills = System.currentTimeMillis();
				int size = stocks.size();
				StringBuffer sql = new StringBuffer();
				sql.append("insert into STOCK (ID,NAME,S_NAME,IGNORE) values ");
				for (int i = 0; i < size; i++) {
					Stock stock = stocks.get(i);
					sql.append("(").append("'").append(String.valueOf(stock.getId()).replace("'", "''"))
							.append("'").append(",").append("'")
							.append(String.valueOf(stock.getName()).replace("'", "''")).append("'").append(",")
							.append("'").append(String.valueOf(stock.getSName()).replace("'", "''")).append("'")
							.append(",").append(stock.getIgnore() ? 1 : 0)
							.append("),");
					// insert in batches of 450 rows
					if ((i + 1) % 450 == 0) {
						// Drops the trailing comma left after the last row tuple.
						sql.deleteCharAt(sql.length() - 1);
						DBCacheHelper.getInstance().getDaoSession()
								.getDatabase().execSQL(sql.toString());
						sql = new StringBuffer();
						sql.append("insert into STOCK (ID,NAME,S_NAME,IGNORE) values ");
					}
				}
				// The caller's list is emptied here; the last batch still runs because its rows
				// are already in sql.
				stocks.clear();
				LogUtils.d("insert stock use time->"
						+ (System.currentTimeMillis() - mills));
				// With 1000 stocks, batches went out at rows 450 and 900, so 1000 % 450 = 100 rows
				// remain for this final statement. When the size is an exact multiple of 450, or
				// zero, the buffer holds only the header and is skipped.
				if (size % 450 != 0) {
					sql.deleteCharAt(sql.length() - 1);
					DBCacheHelper.getInstance().getDaoSession().getDatabase()
							.execSQL(sql.toString());
				}
			}
		});
	}

	/**
	 * Downloads the full XML list and replaces the table on the background thread. The xml code
	 * returned is stored in preferences only when download and parse both succeed; null means
	 * failure.
	 */
	private void updateByXml(final StockVersionBean bean) {
		new AsyncTask<StockVersionBean, Void, Integer>() {

			@Override
			protected Integer doInBackground(StockVersionBean... params) {
				try {
					URL url = new URL(params[0].getXmlUrl());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					conn.connect();
					InputStream is = conn.getInputStream();
					parseXml(is);
					conn.disconnect();
					return params[0].getXmlCode();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer code) {
				if (code != null)
					try {
						LogUtils.i("Whole update stock list success");
						PreferencesUtils.put("device", MyApplication
								.getInstance(), "stockListCode", code.intValue());
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

		}.execute(bean);
	}

	/**
	 * Walks backwards from the last character and returns true only if every character is a digit:
	 * 600 gives true, 60A gives false. An empty string gives true, and a null key throws
	 * NullPointerException here before queryStocks' empty check is reached.
	 */
	private boolean isNumeric(String str) {
		int i = str.length();
		do {
			if (--i < 0)
				return true;
		} while (Character.isDigit(str.charAt(i)));
		return false;
	}

	/**
	 * Returns the first row whose id equals the given id, whether or not it is flagged ignore.
	 */
	public Stock findStock(String id) {
		return DBCacheHelper.getInstance().queryFirst(Stock.class,
				StockDao.Properties.id.eq(id));
	}

	public void searchStocks(String key, Handler handler) {
		queryStocks(key, isNumeric(key), handler);
	}

	/**
	 * Seeds only when the table has no rows, so after a successful load later calls do nothing.
	 * Errors are printed and the table is left as it was.
	 */
	public void migrateStocks() {
		if (!DBCacheHelper.getInstance().hasData(Stock.class))
			try {
				LogUtils.e("股票数据迁移--->");
				// The bundled list is read from the classpath at /assets/stock.xml.
				parseXml(getClass().getResourceAsStream("/assets/stock.xml"));
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public void checkUpdate() {
		final int listCode = PreferencesUtils.getInt("device",
				MyApplication.getInstance(), "stockListCode");
		RequestFactory.request(HttpMap.getStockVersion(String.valueOf(listCode)),
				new BeanCallBack<StockVersionBean>() {

					@Override
					public void onError(int errorCode, String msg) {
						LogUtils.e("get new stock message fail");
					}

					@Override
					public void onSuccess(StockVersionBean bean) {
						// The JSON patch is used only when bool is 1, xmlCode equals newCode and
						// the stored code equals oldCode. Otherwise a full reload happens when the
						// stored code is below xmlCode. Stored 5 with old 5, new 6, xml 6 and bool
						// 1 gives a patch; stored 3 with old 5 and xml 6 gives a full reload;
						// stored 6 with xml 6 does nothing.
						if (bean.getBool() == 1 && bean.getXmlCode() == bean.getNewCode() && listCode == bean.getOldCode())
							updateByJson(bean);
						else if (listCode < bean.getXmlCode())
							updateByXml(bean);
					}
				});
	}

}
