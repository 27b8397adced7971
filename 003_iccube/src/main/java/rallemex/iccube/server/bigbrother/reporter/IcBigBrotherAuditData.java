/*
 * Base for audit records that add a numeric UID, an optional tenant and a user to the timestamp
 * held by IcBigBrotherData; each subclass turns a record into one CSV line through format, where
 * withMultiTenant decides whether a tenant column is written.
 */
package rallemex.iccube.server.bigbrother.reporter;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;

public abstract class IcBigBrotherAuditData extends IcBigBrotherData
{
	//
	//
	// ----------------------------------------------------------------------
	// ATTRIBUTES
	// ----------------------------------------------------------------------
	//
	//

	protected final long uid;

	@Nullable
	protected final String tenant;

	protected final String user;

	//
	//
	// ----------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------
	//
	//

	public IcBigBrotherAuditData(long uid, LocalDateTime time,
								 @Nullable String tenant, String user)
	{
		super(time);

		this.uid = uid;
		// Commas in tenant and user are turned into spaces because subclasses append both
		// unescaped into comma-separated lines. A null tenant stays null, but user must be
		// non-null here.
		this.tenant = tenant != null ? tenant.replace(',',' ') : null;
		this.user = user.replace(',',' ');
	}

	//
	//
	// ----------------------------------------------------------------------
	// PUBLIC METHODS
	// ----------------------------------------------------------------------
	//
	//

	public long getUID()
	{
		return uid;
	}

	public String getUser()
	{
		return user;
	}

	public abstract String format(boolean withMultiTenant);
}
