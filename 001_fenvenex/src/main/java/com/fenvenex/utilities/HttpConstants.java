package com.fenvenex.utilities;

/**
 * Status-code constants for HTTP responses. Fields in an interface are implicitly public, static
 * and final, so implementing classes can use the bare names.
 */
public interface HttpConstants {
    /**
     * 1xx informational codes. The trailing comment on each constant holds the reason phrase it is
     * paired with.
     */
    public final int HTTP_100_CONTINUE                         = 100; // "Continue"                       
    public final int HTTP_101_SWITCH_PROTOCOL                  = 101; // "Switching Protocols"            
    /**
     * 2xx success codes, including the WebDAV and DeltaV extensions 207, 208 and 226.
     */
    public final int HTTP_200_OK                               = 200; // "OK"                             
    public final int HTTP_201_CREATED                          = 201; // "Created"                        
    public final int HTTP_202_ACCEPTED                         = 202; // "Accepted"                       
    public final int HTTP_203_NONAUTHORATATIVE                 = 203; // "Non-Authoritative Information"  
    public final int HTTP_204_NO_CONTENT                       = 204; // "No Content"                     
    public final int HTTP_205_RESET_CONTENT                    = 205; // "Reset Content"                  
    public final int HTTP_206_PARTIAL_CONTENT                  = 206; // "Partial Content"                
    public final int HTTP_207_MULTI_STATUS                     = 207; // "Multi-Status - WebDav"               
    public final int HTTP_208_ALREADY_REPORTED                 = 208; // "Already Reported - WebDav"
    public final int HTTP_226_IM_USED                          = 226; // "IM Used - DeltaV"
    /**
     * 3xx redirection codes. 306 is defined but unused, so no response should carry it.
     */
    public final int HTTP_300_MULTIPLE_CHOICE                  = 300; // "Multiple Choices"               
    public final int HTTP_301_MOVED_PERMANENTLY                = 301; // "Moved Permanently"              
    public final int HTTP_302_FOUND                            = 302; // "Found"                          
    public final int HTTP_303_SEE_OTHER                        = 303; // "See Other"                      
    public final int HTTP_304_NOT_MODIFIED                     = 304; // "Not Modified"                   
    public final int HTTP_305_USE_PROXY                        = 305; // "Use Proxy"                      
    public final int HTTP_306_UNUSED                           = 306; // "Unused"                         
    public final int HTTP_307_TEMPORARY_REDIRECT               = 307; // "Temporary Redirect"             
    public final int HTTP_308_PERMANENT_REDIRECT               = 308; // "Permanent Redirect"
    /**
     * 4xx client-error codes. The constant name and the trailing phrase are the pair callers see,
     * so change both together.
     */
    public final int HTTP_400_BAD_REQUEST                      = 400; // "Bad Request"                    
    public final int HTTP_401_UNAUTHORIZED                     = 401; // "Unauthorized"                   
    public final int HTTP_402_PAYMENT_REQUIRED                 = 402; // "Payment Required"                
    public final int HTTP_403_FORBIDDEN                        = 403; // "Forbidden"                      
    public final int HTTP_404_NOT_FOUND                        = 404; // "Not Found"                      
    public final int HTTP_405_METHOD_NOT_ALLOWED               = 405; // "Method Not Allowed"             
    public final int HTTP_406_NOT_ACCEPTABLE                   = 406; // "Not Acceptable"                 
    public final int HTTP_407_PROXY_AUTH_REQUIRED              = 407; // "Proxy Authentication Required"  
    public final int HTTP_408_REQUEST_TIMEOUT                  = 408; // "Request Timeout"
    public final int HTTP_409_CONFLICT                         = 409; // "Conflict"                       
    public final int HTTP_410_GONE                             = 410; // "Gone"                           
    public final int HTTP_411_LENGTH_REQUIRED                  = 411; // "Length Required"                
    public final int HTTP_412_PRECONDITION_FAILED              = 412; // "Precondition Failed"            
    public final int HTTP_413_PAYLOAD_TOO_LARGE                = 413; // "Request Entity Too Large"        
    public final int HTTP_414_URI_TOO_LONG                     = 414; // "Request-URL Too Long"           
    public final int HTTP_415_UNSUPPORTED_MEDIA_TYPE           = 415; // "Unsupported Media Type"         
    public final int HTTP_416_RANGE_NOT_SATISIFIABLE           = 416; // "Requested Range Not Satisfiable"
    public final int HTTP_417_EXPECTATION_FAILED               = 417; // "Expectation Failed"             
    /**
     * 418 through 451 are later additions to the registry. Some are WebDAV-specific, as their
     * trailing phrases note.
     */
    public final int HTTP_418_IM_A_TEAPOT                      = 418; // "I'm a teapot"
    public final int HTTP_421_MISDIRECTED_RESPONSE             = 421; // "Misdirected Response"
    public final int HTTP_422_UNPROCESSABLE_ENTITY             = 422; // "Unprocessable Entity"           
    public final int HTTP_423_LOCKED                           = 423; // "Locked - WebDAV"        
    public final int HTTP_424_FAILED_DEPENDENCY                = 424; // "Failed Dependency - WebDAV"   
    public final int HTTP_425_TOO_EARLY                        = 425; // "Too Early"  
    public final int HTTP_426_UPGRADE_REQUIRED                 = 426; // "Upgrade Required"      
    public final int HTTP_428_PRECONDITION_REQUIRED            = 428; // "Precondition Required"     
    public final int HTTP_429_TOO_MANY_REQUESTS                = 429; // "Too Many Requests"                  
    public final int HTTP_431_REQUEST_HEADER_FIELDS_TOO_LARGE  = 431;  // "Request Header Fields Too Large"
    public final int HTTP_451_UNAVAILABLE_FOR_LEAGAL_REASONS   = 451;  //  "Unavailable For Legal Reasons"
    /**
     * 5xx server-error codes, including WebDAV's 507 and 508.
     */
    public final int HTTP_500_INTERNAL_SERVER_ERROR            = 500; // "Internal Server Error"          
    public final int HTTP_501_NOT_IMPLEMENTED                  = 501; // "Not Implemented"                
    public final int HTTP_502_BAD_GATEWAY                      = 502; // "Bad Gateway"                    
    public final int HTTP_503_SERVICE_UNAVAILBLE               = 503; // "Service Unavailable"            
    public final int HTTP_504_GATEWAY_TIMEOUT                  = 504; // "Gateway Timeout"                
    public final int HTTP_505_HTTP_VERSION_NOT_SUPPORTED       = 505; // "HTTP Version Not Supported"     
    public final int HTTP_506_VARIANT_ALSO_NEGOTIATES          = 506; // "Variant Also Negotiates"  
    public final int HTTP_507_INSUFFICIENT_STORAGE             = 507; // "Insufficient Storage - WebDAV" 
    public final int HTTP_508_LOOP_DETECTED                    = 508; // "Loop Detected - WebDAV"
    public final int HTTP_510_NOT_EXTENDED                     = 510;  // "Not Extended"    
    public final int HTTP_511_NETWORK_AUTH_REQUIRED            = 511;  // "Network Authentication Required"   
}
