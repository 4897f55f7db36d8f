// Stand-in for Communicator's netscape.security.PrivilegeManager (signed
// applets' capabilities). Java 17 has no such model: the privileges
// Communicator knew are granted, any other target is refused as
// Communicator refused an unknown one.
package netscape.security;

public final class PrivilegeManager
{
	private static final String TARGETS[] = {
		"UniversalConnect", "UniversalListen", "UniversalFileRead", "UniversalFileWrite",
		"UniversalFileDelete", "UniversalFileAccess", "UniversalFdRead", "UniversalFdWrite",
		"UniversalExecAccess", "UniversalPropertyRead", "UniversalPropertyWrite",
		"UniversalTopLevelWindow", "UniversalLinkAccess", "UniversalThreadAccess",
		"UniversalThreadGroupAccess", "UniversalSystemClipboardAccess", "UniversalPrintJobAccess"
	};

	private PrivilegeManager()
	{
	}

	/**
	 * Grants at once with no user prompt or signature check, unlike Communicator.
	 */
	public static void enablePrivilege(String target)
	{
		for (int i = 0; i < TARGETS.length; i++)
			if (TARGETS[i].equals(target))
				return;
		throw new ForbiddenTargetException("unknown target: " + target);
	}
}
