/*
 * Hands out one cached health-check object per event-callbacks reference for the physical name
 * "TECLineDisplay", choosing the class by model name among four models. getInstance searches a
 * static list of InstanceID_Info entries by callbacks identity and builds and registers a new
 * object when none matches. deleteInstance removes the first entry with the same callbacks. Any
 * other physical name, or any other model in getInstance, throws IllegalArgumentException.
 */
package jpos.toshibatec.linedisplay.checkhealth;

import java.util.ArrayList;
import java.util.List;

import jpos.toshibatec.linedisplay.services.InstanceID_Info;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceDiscernment;

/**
 * 診断実行クラス（ＣＨＥＣＫ処理）ＩＦＣＬＡＳＳ
 * 
 * 処理内容:診断実行クラス（ＣＨＥＣＫ処理）ＩＦＣＬＡＳＳを実行する。
 * 
 */
public class LineDisplayCheckHealthFactory implements LineDisplayServiceConst {

	/**
	 * Created on first use and shared by all four models; each entry pairs a callbacks reference
	 * with the object built for it.
	 */
	static List InstancesQue = null;
	static List ExInstancesQue = null;

	/**
	 * インスタンス生成
	 * 
	 * 処理内容:インスタンスがある場合には、同じインスタンスを返却する。
	 * 
	 * @param discernment
	 *            サービスインスタンスディスカネント
	 * @return ICheckHealth ＣＨＥＣＫ処理インターフェース
	 */
	public static ICheckHealth getInstance(
			LineDisplayServiceDiscernment discernment) {
		// Only the local for the matched model is used in a call; the rest stay null.
		LIUSTA10SerialLineDisplayCheckHealth liustA10serialLineDisplayCheckHealth = null;
		LIUST53SerialLineDisplayCheckHealth liust53serialLineDisplayCheckHealth = null;
		LIUWD111SerialLineDisplayCheckHealth liuwd111serialLineDisplayCheckHealth = null;
		LIUSTC10SerialLineDisplayCheckHealth liustc10serialLineDisplayCheckHealth = null;

		// Both physical name and model are compared with equals, so a null name throws
		// NullPointerException here.
		if (discernment.getPhysicalName().equals("TECLineDisplay")) {
			if (discernment.getModelName().equals("LIUST-53")) {
				if (InstancesQue == null) {
					InstancesQue = new ArrayList();
				}

				int loop = InstancesQue.size();

				// 登録IDの検索
				for (int i = 0; i < loop; ++i) {
					InstanceID_Info info = (InstanceID_Info) InstancesQue.get(i);
					// Matching uses reference identity of the callbacks and ignores the model, so
					// an entry stored for the same callbacks under another model class makes the
					// cast below throw ClassCastException.
					if (discernment.getEventCallbacks() == info
							.getEventCallbacks()) {
						liust53serialLineDisplayCheckHealth = (LIUST53SerialLineDisplayCheckHealth) info
								.getTargetClass();
						break;
					}
				}
				// 登録ＩＤがみつからない場合
				if (liust53serialLineDisplayCheckHealth == null) {
					// The first call for a given callbacks builds the object, whose constructor
					// fetches its device manager and property data, and stores it for later calls.
					liust53serialLineDisplayCheckHealth = new LIUST53SerialLineDisplayCheckHealth(
							discernment);
					InstanceID_Info newinfo = new InstanceID_Info(
							discernment.getPhysicalName(),
							discernment.getEventCallbacks(), liust53serialLineDisplayCheckHealth);
					InstancesQue.add(newinfo);
				}
				return liust53serialLineDisplayCheckHealth;
			} else if (discernment.getModelName().equals("LIUST-A10")) {
				if (InstancesQue == null) {
					InstancesQue = new ArrayList();
				}

				int loop = InstancesQue.size();

				// 登録IDの検索
				for (int i = 0; i < loop; ++i) {
					InstanceID_Info info = (InstanceID_Info) InstancesQue.get(i);
					if (discernment.getEventCallbacks() == info
							.getEventCallbacks()) {
						liustA10serialLineDisplayCheckHealth = (LIUSTA10SerialLineDisplayCheckHealth) info
								.getTargetClass();
						break;
					}
				}
				// 登録ＩＤがみつからない場合
				if (liustA10serialLineDisplayCheckHealth == null) {
					liustA10serialLineDisplayCheckHealth = new LIUSTA10SerialLineDisplayCheckHealth(
							discernment);
					InstanceID_Info newinfo = new InstanceID_Info(
							discernment.getPhysicalName(),
							discernment.getEventCallbacks(), liustA10serialLineDisplayCheckHealth);
					InstancesQue.add(newinfo);
				}
				return liustA10serialLineDisplayCheckHealth;
			} else if (discernment.getModelName().equals("WD-111")) {
				if (InstancesQue == null) {
					InstancesQue = new ArrayList();
				}

				int loop = InstancesQue.size();

				// 登録IDの検索
				for (int i = 0; i < loop; ++i) {
					InstanceID_Info info = (InstanceID_Info) InstancesQue.get(i);
					if (discernment.getEventCallbacks() == info
							.getEventCallbacks()) {
						liuwd111serialLineDisplayCheckHealth = (LIUWD111SerialLineDisplayCheckHealth) info
								.getTargetClass();
						break;
					}
				}
				// 登録ＩＤがみつからない場合
				if (liuwd111serialLineDisplayCheckHealth == null) {
					// Same lookup-or-create path as the other models, using the WD-111 class.
					liuwd111serialLineDisplayCheckHealth = new LIUWD111SerialLineDisplayCheckHealth(
							discernment);
					InstanceID_Info newinfo = new InstanceID_Info(
							discernment.getPhysicalName(),
							discernment.getEventCallbacks(), liuwd111serialLineDisplayCheckHealth);
					InstancesQue.add(newinfo);
				}
				return liuwd111serialLineDisplayCheckHealth;
			} else if (discernment.getModelName().equals("LIUST-C10BI")) {
				if (InstancesQue == null) {
					InstancesQue = new ArrayList();
				}

				int loop = InstancesQue.size();

				// 登録IDの検索
				for (int i = 0; i < loop; ++i) {
					InstanceID_Info info = (InstanceID_Info) InstancesQue.get(i);
					if (discernment.getEventCallbacks() == info
							.getEventCallbacks()) {
						liustc10serialLineDisplayCheckHealth = (LIUSTC10SerialLineDisplayCheckHealth) info
								.getTargetClass();
						break;
					}
				}
				// 登録ＩＤがみつからない場合
				if (liustc10serialLineDisplayCheckHealth == null) {
					liustc10serialLineDisplayCheckHealth = new LIUSTC10SerialLineDisplayCheckHealth(
							discernment);
					InstanceID_Info newinfo = new InstanceID_Info(
							discernment.getPhysicalName(),
							discernment.getEventCallbacks(), liustc10serialLineDisplayCheckHealth);
					InstancesQue.add(newinfo);
				}
				return liustc10serialLineDisplayCheckHealth;
			} else {
				// An unknown model under the right physical name is rejected, and nothing is added
				// to the list.
				throw new IllegalArgumentException();
			}
		} else {
			throw new IllegalArgumentException();
		}

	}

	/**
	 * インスタンス削除
	 * 
	 * 処理内容:デバイス名に対応したインスタンスをリストから削除する。
	 * 
	 * @param discernment
	 *            サービスインスタンスディスカネント
	 * @return void
	 */
	public static void deleteInstance(LineDisplayServiceDiscernment discernment) {

		if (discernment.getPhysicalName().equals("TECLineDisplay")) {
			// With nothing ever registered there is nothing to remove.
			if (InstancesQue == null) {
				return;
			}

			int loop = InstancesQue.size();
			for (int i = 0; i < loop; ++i) {
				InstanceID_Info info = (InstanceID_Info) InstancesQue.get(i);
				if (discernment.getEventCallbacks() == info
						.getEventCallbacks()) {
					// Only the first match is removed, and the break stops the loop before the
					// shifted indexes are used.
					InstancesQue.remove(i);
					break;
				}
			}
		} else {
			// Other physical names are rejected here just as in getInstance.
			throw new IllegalArgumentException();
		}
	}

}
