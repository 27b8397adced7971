/*
 * Describes the environment shown in the console by a required name and an optional background
 * colour and tenant.
 */
package rallemex.iccube.ux.console.queries.init;

import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public class UxEnvironment implements UxSerializable
{
	private final String name;

	@Nullable
	private final String bgColor;

	@Nullable
	private final String tenant;

	public UxEnvironment ( String name, @Nullable String bgColor, @Nullable String tenant )
	{
		this.name = name;
		this.bgColor = bgColor;
		this.tenant = tenant;
	}
}
