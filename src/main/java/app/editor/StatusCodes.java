package app.editor;

public class StatusCodes
{
	/**
	 * To check if the operation was successful.
	 * 
	 * @param response
	 *            - response code
	 * @return - true/false
	 */
	public static boolean isSuccessCode(int response)
	{
		if (response == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * To check if the operation had a failure.
	 * 
	 * @param response
	 *            - response code
	 * @return - true/false
	 */
	public static boolean isFailureCode(int response)
	{
		// Codes other than 0, -5, -4 and -2 are neither, so !isSuccessCode does not imply
		// isFailureCode.
		if (response == -5 || response == -4 || response == -2)
		{
			return true;
		}
		return false;
	}
}
