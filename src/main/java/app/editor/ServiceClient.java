package app.editor;

import android.content.Context;
import android.os.RemoteException;

/**
 * builder(context).build() returns a ServiceClientImpl.
 */
public abstract class ServiceClient
{

	/**
	 * A builder class to create ServiceClient.
	 */
	public static final class ServiceClientBuilder
	{

		public final Context context;

		public ServiceClientBuilder(Context context)
		{
			this.context = context;
		}

		/**
		 * creates a ServiceClient instance.
		 *
		 * @return ServiceClient
		 */
		public ServiceClient build()
		{
			// A null context fails here at build time.
			if (context == null)
			{
				throw new IllegalArgumentException("Please provide a valid Context.");
			}

			return new ServiceClientImpl(context);
		}
	}

	/**
	 * gets an instance of ServiceClientBuilder.
	 *
	 * @param context
	 *            The Context object for operation
	 * @return ServiceClientBuilder
	 */
	public static ServiceClientBuilder builder(Context context)
	{
		return new ServiceClientBuilder(context);
	}

	public abstract boolean isConnected();

	public abstract InstallReferrerInfo getService() throws RemoteException;

	public abstract void disconnect();

	public abstract void setListener(InstallReferrerListener referrerClientStateListener);
}
