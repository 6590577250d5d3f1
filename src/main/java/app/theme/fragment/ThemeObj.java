/*
 * Holds theme entries, each with a lazily computed new flag derived from its date string t.
 */
package app.theme.fragment;

import util.DateHelper;

public class ThemeObj {
	public ThemeData[] data;

	protected int err, len;

	public static class ThemeData {
		public String n, d, k, t, cin;

		public boolean installed;

		public String zip, id;

		int newFlag;

		/**
		 * Only 2 is cached, and cancelFlag also sets it; a result of 1 is recomputed on every
		 * call.
		 */
		public int getNewFlag() {
			if (newFlag > 1)
				return newFlag;
			newFlag = (DateHelper.diffFromNow(t, "yyyy-MM-dd") <= 0) ? 1 : 2;
			return newFlag;
		}

		public void cancelFlag() {
			newFlag = 2;
		}

		@Override
		public String toString() {
			return "n:" + n + " d:" + d + " k:" + k + " t:"
					+ t + " cin:" + cin;
		}
	}
}
