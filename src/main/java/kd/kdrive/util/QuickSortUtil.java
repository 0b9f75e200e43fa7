/*
 * Sorts the held contact list in place by full pinyin, ignoring case, using a recursive quicksort
 * that takes the first element of each range as the pivot. Call setList before quick.
 */
package kd.kdrive.util;

import java.util.ArrayList;

import kd.kdrive.enity.ContactsEnity;

public class QuickSortUtil {
	private ArrayList<ContactsEnity> list;

	public void setList(ArrayList<ContactsEnity> list) {
		this.list = list;
	}

	public ArrayList<ContactsEnity> getList() {
		return list;
	}

	/**
	 * Partitions list[low..high] around its first element and returns the pivot's final index. For
	 * example, pinyin c, a, b gives b, a, c and returns 2.
	 */
	private int getMiddle(ArrayList<ContactsEnity> list, int low, int high) {
		ContactsEnity tmp = list.get(low); // 数组的第一个作为中轴
		while (low < high) {
			while (low < high
					&& list.get(high).getFullPingYin().compareToIgnoreCase(tmp.getFullPingYin()) >= 0) {
				high--;
			}
			list.set(low, list.get(high)); // 比中轴小的记录移到低端
			while (low < high
					&& list.get(low).getFullPingYin().compareToIgnoreCase(tmp.getFullPingYin()) <= 0) {
				low++;
			}
			list.set(high, list.get(low)); // 比中轴大的记录移到高端
		}
		list.set(low, tmp); // 中轴记录到位
		return low; // 返回中轴的位置
	}

	private void _quickSort(ArrayList<ContactsEnity> list, int low, int high) {
		if (low < high) {
			int middle = getMiddle(list, low, high); // 将list数组进行一分为二
			_quickSort(list, low, middle - 1); // 对低字表进行递归排序
			_quickSort(list, middle + 1, high); // 对高字表进行递归排序
		}
	}

	public void quick() {

		// An empty list is left unchanged; the list must have been set first.
		if (list.size() > 0) {
			_quickSort(list, 0, list.size() - 1);
		}
	}
}
