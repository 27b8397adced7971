package rallemex.iccube.server.gvi.request.report.meta;

import java.util.HashMap;

// "caption":"Regions - Stores","name":"Regions - Stores","type":"REGULAR","uniqueName":"[Stores].[Regions - Stores]","parentName":"","metainfo":{"hierarchyName":"[Stores]","hierarchyCaption":"Stores","cubeName":"[Mobile Clients Cluster]","cubeCaption":"Mobile Clients Cluster"}
public class GviReportingMetaInfoCubeLevel extends HashMap<String, Object> {}
