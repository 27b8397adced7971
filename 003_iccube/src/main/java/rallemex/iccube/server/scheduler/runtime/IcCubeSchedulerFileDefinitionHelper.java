/*
 * Reads and writes the XML file that holds the scheduler definition, kept under the scheduler
 * directory with a file name that depends on the scheduler kind. Saving or deleting one job
 * reloads the whole definition from disk and changes it in memory. It then marshals the definition
 * back to UTF-8 XML and writes it through the virtual file system, together with a revision entry
 * that records who saved it and what changed. Job definitions that are loaded, or that were just
 * saved, are marked persisted. Import writes the raw stream over the same file with no parsing and
 * no revision entry.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.revision.CdVFileRevAction;
import rallemex.common.fs.revision.CdVFileRevActionOperation;
import rallemex.common.fs.revision.CdVFileRevHelperConf;
import rallemex.common.fs.revision.CdVFileRevManagerKind;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.xml.CdXmlUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;

import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

class IcCubeSchedulerFileDefinitionHelper {
	private final IcCubeSchedulerKind kind;
	private final CdVFileSystem vfs;
	private final File tmpDirectory;
	private final File schedulerDirectory;

	IcCubeSchedulerFileDefinitionHelper(IcCubeSchedulerKind kind, CdVFileSystem vfs,
	                                    File tmpDirectory, File schedulerDirectory) {
		this.kind = kind;
		this.vfs = vfs;
		this.tmpDirectory = tmpDirectory;
		this.schedulerDirectory = schedulerDirectory;
	}

	/**
	 * A null job list is skipped, so a definition with no jobs element loads without error.
	 */
	private static void setAllJobDefinitionsAsPersisted(IcCubeSchedulerDefinition definition) {
		final List<IcCubeSchedulerJobDefinition> jobs = definition.getJobs();
		if (jobs != null) {
			for (IcCubeSchedulerJobDefinition job : jobs) {
				job.setPersisted(true);
			}
		}
	}

	/**
	 * Returns null when the file is missing, which only logs a warning. Throws FILE_NOT_FILE when
	 * the path exists but is not a regular file, such as a directory. Any IO, JAXB or runtime
	 * failure while parsing is wrapped as FILE_READ_ERROR with the path and the cause message.
	 */
	@Nullable
	IcCubeSchedulerDefinition unmarshallDefinitionFromDirectory() throws IcCubeSchedulerDefinitionErrorException {
		final File xmlFile = getXmlFile();
		OlapLoggers.SCHEDULER.info(this.kind.logName() + " definition file : " + xmlFile.getAbsolutePath());
		if (!xmlFile.exists()) {
			OlapLoggers.SCHEDULER.warn(this.kind.logName() + " the definition file (" + xmlFile.getAbsolutePath() + ") does not exist.");
			return null;
		}
		if (!xmlFile.isFile()) {// check if file or directory
			OlapLoggers.SCHEDULER.error(this.kind.logName() + " the definition file (" + xmlFile.getAbsolutePath() + ") is not a file.");
			throw new IcCubeSchedulerDefinitionErrorException(IcCubeSchedulerDefinitionErrorCode.FILE_NOT_FILE, xmlFile.getAbsolutePath());
		}
		try {
			final IcCubeSchedulerDefinition definition = (IcCubeSchedulerDefinition) CdXmlUtils.unmarshall("UTF-8", xmlFile, IcCubeSchedulerDefinition.class);
			// The loaded definition keeps a reference to the file it came from.
			definition.setXmlFile(xmlFile);
			setAllJobDefinitionsAsPersisted(definition);
			return definition;
		} catch (IOException | RuntimeException | JAXBException ex) {
			OlapLoggers.SCHEDULER.error(this.kind.logName() + " definition file (" + xmlFile.getAbsolutePath() + ") error.", ex);
			throw new IcCubeSchedulerDefinitionErrorException(ex, IcCubeSchedulerDefinitionErrorCode.FILE_READ_ERROR, xmlFile.getAbsolutePath(), ex.getMessage());
		}
	}

	/**
	 * Read, modify and write of the whole file. When no file exists yet, it starts from a new
	 * empty definition. Nothing is written when addOrReplaceJob returns false. The null check
	 * covers unmarshallDefinitionFromDirectory returning null.
	 */
	void saveOrUpdateJobDefinition(String savedBy, IcCubeSchedulerJobDefinition<?> jobDefinition) throws IcCubeSchedulerDefinitionErrorException {
		final IcCubeSchedulerDefinition definition;
		if (isXmlFileExists()) {
			definition = unmarshallDefinitionFromDirectory();
		} else {
			definition = new IcCubeSchedulerDefinition(-1);
		}
		if ((definition != null) && definition.addOrReplaceJob(jobDefinition)) {
			String info = jobDefinition.getDescription();
			// The revision text falls back to the uuid when the description is null or blank,
			// giving for example "add-or-update " followed by the job's uuid.
			if (CdStringUtils.isNullOrBlank(info)) {
				info = jobDefinition.getUuid();
			}
			marshallAndSaveDefinition(savedBy, "add-or-update " + info, definition);
		}
	}

	/**
	 * When no file exists, there is nothing to delete and nothing is written. deleteJob returns
	 * the text used in the revision entry, or null when no job matched, and then no save happens.
	 */
	void deleteJobDefinition(String savedBy, String uuid) throws IcCubeSchedulerDefinitionErrorException {
		final IcCubeSchedulerDefinition definition;
		if (isXmlFileExists()) {
			definition = unmarshallDefinitionFromDirectory();
		} else {
			definition = null;
		}
		if (definition != null) {
			final String info = definition.deleteJob(uuid);
			if (info != null) {
				marshallAndSaveDefinition(savedBy, "delete " + info, definition);
			}
		}
	}

	/**
	 * Overwrites the definition file with the stream contents exactly as given. An IOException
	 * becomes FILE_IMPORT_ERROR.
	 */
	void importDefinition(InputStream xmlFile) throws IcCubeSchedulerDefinitionErrorException {
		try {
			final File file = getXmlFile();
			this.vfs.saveFile(file, xmlFile);
		} catch (IOException ex) {
			OlapLoggers.SCHEDULER.error(this.kind.logName() + " import definition error", ex);
			throw new IcCubeSchedulerDefinitionErrorException(ex, IcCubeSchedulerDefinitionErrorCode.FILE_IMPORT_ERROR, ex.getMessage());
		}

	}

	/**
	 * Marshals to an in-memory string first, so a JAXB failure raises FILE_SAVE_ERROR before
	 * anything is written to disk.
	 */
	private void marshallAndSaveDefinition(String savedBy, String operation, IcCubeSchedulerDefinition definition) {
		final File xmlFile = getXmlFile();
		final StringWriter writer = new StringWriter();
		try {
			CdXmlUtils.marshall(writer, definition, IcCubeSchedulerDefinition.class);
		} catch (JAXBException ex) {
			OlapLoggers.SCHEDULER.error(this.kind.logName() + " marshall & save definition error", ex);
			throw new IcCubeSchedulerDefinitionErrorException(ex, IcCubeSchedulerDefinitionErrorCode.FILE_SAVE_ERROR, xmlFile.getAbsolutePath(), CdXmlUtils.getJAXBMessage(ex));
		}
		final String definitionAsString = writer.getBuffer().toString();
		InputStream in = null;
		try {
			in = new ByteArrayInputStream(definitionAsString.getBytes("UTF-8"));
			// ALERTS uses the alert revision manager, and every other kind uses the load revision
			// manager.
			final CdVFileRevManagerKind kind = this.kind == IcCubeSchedulerKind.ALERTS ? CdVFileRevManagerKind.SCHEDULER_ALERT : CdVFileRevManagerKind.SCHEDULER_LOAD;
			final CdVFileRevAction action = new CdVFileRevActionOperation(savedBy, operation);
			this.vfs.saveOrUpdateWithRevision(new CdVFileRevHelperConf(kind, this.tmpDirectory, this.schedulerDirectory), xmlFile, in, action);
			// Jobs are flagged persisted only after the write returned without an IOException.
			setAllJobDefinitionsAsPersisted(definition);
		} catch (IOException ex) {
			OlapLoggers.SCHEDULER.error(this.kind.logName() + " marshall & save definition error", ex);
			throw new IcCubeSchedulerDefinitionErrorException(ex, IcCubeSchedulerDefinitionErrorCode.FILE_SAVE_ERROR, xmlFile.getAbsolutePath(), ex.getMessage());
		} finally {
			// Runs on both success and failure, so the byte stream is always closed.
			IOUtils.closeQuietly(in);
		}
	}

	private boolean isXmlFileExists() {
		final File xmlFile = getXmlFile();
		return xmlFile.exists();
	}

	/**
	 * A new File is built on each call from the scheduler directory and the kind's full file name.
	 */
	private File getXmlFile() {
		return new File(this.schedulerDirectory, this.kind.fullFileName());
	}
}
