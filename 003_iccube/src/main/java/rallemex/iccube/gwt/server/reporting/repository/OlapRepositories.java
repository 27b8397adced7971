/*
 * Groups one docs, one public web and one file system repository so they are stored, handed out
 * and shut down together as a set.
 */
package rallemex.iccube.gwt.server.reporting.repository;

import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsActualRepository;
import rallemex.iccube.gwt.server.reporting.repository.webpub.OlapDocsFileSystemRepository;
import rallemex.iccube.gwt.server.reporting.repository.webpub.OlapDocsPublicRepository;

public class OlapRepositories {
    final OlapDocsActualRepository reportRepository;
    final OlapDocsPublicRepository publicRepository;
    final OlapDocsFileSystemRepository fsRepository;

    OlapRepositories(OlapDocsActualRepository reportRepository, OlapDocsPublicRepository publicRepository, OlapDocsFileSystemRepository fsRepository) {
        this.reportRepository = reportRepository;
        this.publicRepository = publicRepository;
        this.fsRepository = fsRepository;
    }

    /**
     * Shuts the three down in order: docs, public, then file system. If one call throws, the calls
     * after it are not reached.
     */
    void shutdownNow() {
        reportRepository.shutdownNow();
        publicRepository.shutdownNow();
        fsRepository.shutdownNow();
    }
}
