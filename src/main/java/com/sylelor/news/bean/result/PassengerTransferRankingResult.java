/*
 * Holds a ranking response as a list of entries, each pairing a name with a money total kept as
 * text. toString prints the whole list through each entry's own toString.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

import java.util.ArrayList;

public class PassengerTransferRankingResult extends Result {
	private ArrayList<Data> data;

	public ArrayList<Data> getData() {
		return data;
	}

	public void setData(ArrayList<Data> data) {
		this.data = data;
	}

	public class Data {
		/**
		 * Both values are strings as received. sum_money is not parsed, so any sorting or
		 * arithmetic on it needs conversion by the caller.
		 */
		private String nikename, sum_money;

		public String getNikename() {
			return nikename;
		}

		public void setNikename(String nikename) {
			this.nikename = nikename;
		}

		public String getSum_money() {
			return sum_money;
		}

		public void setSum_money(String sum_money) {
			this.sum_money = sum_money;
		}

		@Override
		public String toString() {
			return "Data [nikename=" + nikename + ", sum_money=" + sum_money
					+ "]";
		}
		
	}

	@Override
	public String toString() {
		return "PassengerTransferRankingResult [data=" + data + "]";
	}
	
}
