package de.robv.android.xposed;

/**
 * Stand-in for Xposed's API (a host program, not rebuilt here): called once when the host starts.
 */
public interface IXposedHookZygoteInit {

	public void initZygote(StartupParam startupParam) throws Throwable;

	public static class StartupParam {
		public String modulePath;
	}
}
