package gts.moc.full.cn.phone.egame;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
