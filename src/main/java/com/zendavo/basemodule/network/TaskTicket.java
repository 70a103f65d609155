/*
 * Carries a task id and a ticket string across Android Parcel boundaries: writeToParcel writes the
 * int and then the string, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package com.zendavo.basemodule.network;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskTicket implements Parcelable {

	public int taskId;
	public String ticket;

	public static final Creator<TaskTicket> CREATOR = new Creator<TaskTicket>() {

		@Override
		public TaskTicket[] newArray(int size) {
			return new TaskTicket[size];
		}

		@Override
		public TaskTicket createFromParcel(Parcel source) {
			return new TaskTicket(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(taskId);
		dest.writeString(ticket);
	}

	public TaskTicket() {
	}

	/**
	 * The read order must match writeToParcel exactly, because a Parcel stores values in sequence
	 * with no field names.
	 */
	protected TaskTicket(Parcel in) {
		this.taskId = in.readInt();
		this.ticket = in.readString();
	}

	@Override
	public String toString() {
		return "TaskTicket{" + "taskid=" + taskId + ", ticket='" + ticket + '\'' + '}';
	}

}
