/*
 * Transaction is a plain bean whose id, comment and state stay null until set. The tests receive
 * one from GSCBank's get-transaction callback.
 */
package com.ralnevan.android.bank;

/**
 * Bank debit types of the Ralnevan SDK.
 */
public class Debit {
	/**
	 * One bank-debit transaction as the game server reports it.
	 */
	public static class Transaction {
		private String id;
		private String comment;
		private String state;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}
	}
}
