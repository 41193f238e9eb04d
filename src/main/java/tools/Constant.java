/*
 * Holds public static arrays of remote image addresses, one array per screen, each named by its
 * screen key. The arrays are neither final nor copied, so any class can change them or replace
 * them for every other user.
 */
package tools;

public class Constant {
	/**
	 * Four addresses; several reappear in the other arrays.
	 */
	public static String[] imgUrls_ximei = new String[]{
		"http://img3.imgtn.bdimg.com/it/u=2879876618,1070380777&fm=21&gp=0.jpg",
		"http://img2.imgtn.bdimg.com/it/u=2846557089,1715930091&fm=21&gp=0.jpg",
		"http://img4.imgtn.bdimg.com/it/u=4024669905,848682287&fm=21&gp=0.jpg",
		"http://img2.imgtn.bdimg.com/it/u=2251761788,3996909274&fm=21&gp=0.jpg"

	};
	public static String[] imgUrls_chexian = new String[]{
		"http://img2.imgtn.bdimg.com/it/u=2846557089,1715930091&fm=21&gp=0.jpg",
		"http://img1.imgtn.bdimg.com/it/u=1930428320,3562623123&fm=21&gp=0.jpg",
		"http://img4.imgtn.bdimg.com/it/u=1079246755,543858753&fm=21&gp=0.jpg",
		"http://img2.imgtn.bdimg.com/it/u=2251761788,3996909274&fm=21&gp=0.jpg"

	};
	/**
	 * imgUrls_gouche, imgUrls_weizhang and imgUrls_exchange list the same four addresses in the
	 * same order.
	 */
	public static String[] imgUrls_gouche = new String[]{
		"http://img1.imgtn.bdimg.com/it/u=1930428320,3562623123&fm=21&gp=0.jpg",
		"http://img4.imgtn.bdimg.com/it/u=1079246755,543858753&fm=21&gp=0.jpg",
		"http://img2.imgtn.bdimg.com/it/u=2251761788,3996909274&fm=21&gp=0.jpg",
		"http://img3.imgtn.bdimg.com/it/u=549128924,1357935331&fm=21&gp=0.jpg"

	};
	public static String[] imgUrls_weizhang = new String[]{
		"http://img1.imgtn.bdimg.com/it/u=1930428320,3562623123&fm=21&gp=0.jpg",
		"http://img4.imgtn.bdimg.com/it/u=1079246755,543858753&fm=21&gp=0.jpg",
		"http://img2.imgtn.bdimg.com/it/u=2251761788,3996909274&fm=21&gp=0.jpg",
		"http://img3.imgtn.bdimg.com/it/u=549128924,1357935331&fm=21&gp=0.jpg"

	};
	/**
	 * The only array with three entries instead of four.
	 */
	public static String[] imgUrls_splash = new String[]{
		"http://img1.imgtn.bdimg.com/it/u=1930428320,3562623123&fm=21&gp=0.jpg",
		"http://img4.imgtn.bdimg.com/it/u=1079246755,543858753&fm=21&gp=0.jpg",
		"http://img2.imgtn.bdimg.com/it/u=2251761788,3996909274&fm=21&gp=0.jpg"

	};
	public static String[] imgUrls_exchange = new String[]{
		"http://img1.imgtn.bdimg.com/it/u=1930428320,3562623123&fm=21&gp=0.jpg",
		"http://img4.imgtn.bdimg.com/it/u=1079246755,543858753&fm=21&gp=0.jpg",
		"http://img2.imgtn.bdimg.com/it/u=2251761788,3996909274&fm=21&gp=0.jpg",
		"http://img3.imgtn.bdimg.com/it/u=549128924,1357935331&fm=21&gp=0.jpg"

	};

}
