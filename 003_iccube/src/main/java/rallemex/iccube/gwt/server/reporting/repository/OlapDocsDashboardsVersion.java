/*
 * Wraps a runtime dashboards version together with its active flag, path and optional backup. The
 * version text is parsed loosely as semver, and the optional timestamp is turned either into
 * display text or into epoch milliseconds.
 */
package rallemex.iccube.gwt.server.reporting.repository;

import com.vdurmont.semver4j.Semver;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.runtime.OlapRuntimeDashboardsVersion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class OlapDocsDashboardsVersion {
	public final Semver version;

	@Nullable
	public final String timestamp;

	public final boolean active;

	public final String path;

	@Nullable
	public final String backup;

	public OlapDocsDashboardsVersion(OlapRuntimeDashboardsVersion version, boolean active, String path, @Nullable String backup) {
		// LOOSE parsing accepts version text that is not strict three-part semver, and
		// getOriginalValue later returns that text exactly as given.
		this.version = new Semver(version.version, Semver.SemverType.LOOSE);
		this.timestamp = version.timestamp;
		this.active = active;
		this.path = path;
		this.backup = backup;
	}

	public String getVersionWithTimestamp() {
		if (timestamp != null) {
			return version.getOriginalValue() + " (" + timestamp + ")";
		}

		return version.getOriginalValue();
	}

	@Nullable
	public Long getTimestampMS() {
		if (timestamp == null) {
			return null;
		}

		try {
			// A new formatter per call because SimpleDateFormat is not thread-safe; the pattern
			// uses the English locale, so English day and month names parse whatever the default locale.
			final Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).parse(timestamp);
			return date.getTime();
		} catch (ParseException ex) {
			// An unparseable timestamp is logged and then treated the same as a missing one, by
			// returning null.
			OlapLoggers.GENERAL.warn("getTimestampMS [" + timestamp + "] error", ex);
			return null;
		}
	}

	@Override
	public String toString() {
		return getVersionWithTimestamp();
	}
}
