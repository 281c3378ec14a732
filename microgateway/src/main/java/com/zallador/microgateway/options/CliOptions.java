/*
 * Defines each command-line option as a CLIOpt constant and builds the commons-cli option set for
 * an Action by adding groups of those constants. The blocks overlap, so one action can collect
 * options from several of them. An action named in no block gets an empty set. The class also
 * reads the log level straight from the raw argument array or an environment setting, and it
 * reports whether a short name belongs to one of the four password options.
 */
package com.zallador.microgateway.options;

import com.zallador.microgateway.logging.Logger;
import com.zallador.microgateway.options.yaml.YAMLEnvironmentVariables;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.logging.log4j.Level;

public final class CliOptions
{
    private CliOptions()
    {
    }

    /**
     * Each constant holds a long name, a short name and help text. determineLogLevel matches the
     * long name as "--name" and the short one as "-name", and getOptions registers both forms with
     * commons-cli.
     */
    public static final CLIOpt  HTTP_PORT                  = new CLIOpt("http_port", "p", "HTTP port number");
    public static final CLIOpt  HTTPS_PORT                 = new CLIOpt("https_port", "sp", "HTTPS port number");
    /**
     * CONFIG appears in the sets for START, STOP, ASSETS, SETTINGS, CREATE_INSTANCE,
     * CREATE_DOCKER_FILE and DOWNLOAD_SETTINGS.
     */
    public static final CLIOpt  CONFIG                     = new CLIOpt("config", "c", "Configuration (YAML) file");
    public static final CLIOpt  API_GATEWAY                = new CLIOpt("api_gateway", "gw", "API Gateway URL");
    public static final CLIOpt  API_GATEWAY_USER           = new CLIOpt("api_gateway_user", "gwu", "API Gateway user");
    /**
     * isPassword recognizes this short name, together with adp, ikp and itp.
     */
    public static final CLIOpt  API_GATEWAY_PASSWORD       = new CLIOpt("api_gateway_password", "gwp", "API Gateway password");
    public static final CLIOpt  API_GATEWAY_DIR            = new CLIOpt("api_gateway_dir", "gwd", "API Gateway install directory");
    public static final CLIOpt  ARCHIVE                    = new CLIOpt("archive", "a", "API Gateway archive");
    public static final CLIOpt  BASE_PATH                  = new CLIOpt("base_path", "bp", "API Gateway base path");
    public static final CLIOpt  ADMIN_PATH                 = new CLIOpt("admin_path", "ap", "Microgateway admin path");
    public static final CLIOpt  ADMIN_USER                 = new CLIOpt("admin_user", "adu", "Microgateway administrator user");
    public static final CLIOpt  ADMIN_PASSWORD             = new CLIOpt("admin_password", "adp", "Microgateway administrator password");
    /**
     * The short and long names are the same string here, as they are for os, jre, exec and msr.
     */
    public static final CLIOpt  APIS                       = new CLIOpt("apis", "apis", "List of API identifiers");
    public static final CLIOpt  APPS                       = new CLIOpt("applications", "apps", "List of global application identifiers");
    public static final CLIOpt  POLICIES                   = new CLIOpt("policies", "pols", "List of global policy identifiers");
    /**
     * determineLogLevel looks for -lv or --log_level in the raw arguments. It does this even for
     * actions whose option set lacks this option, which only START and CREATE_DOCKER_FILE
     * register.
     */
    public static final CLIOpt  LOG_LEVEL                  = new CLIOpt("log_level", "lv", "Level to log at");
    public static final CLIOpt  LOG_PATH                   = new CLIOpt("log_path", "lp", "Path to log files");
    public static final CLIOpt  USER_AUTH                  = new CLIOpt("user_auth", "ua", "User authentication (internal, delegated, ...)");
    /**
     * Registered through getOptionNoArg, so this is a flag that takes no value. MSR works the same
     * way.
     */
    public static final CLIOpt  VERBOSE                    = new CLIOpt("verbose", "v", "Print detailed output");
    public static final CLIOpt  RETAIN_SETTINGS            = new CLIOpt("retain_settings", "rs", "Retain settings given in system-settings.yml (true/false)");

/// Applications sync
    public static final CLIOpt  APPS_SYNC                  = new CLIOpt("apps_sync", "as", "Enable Applications sync (true or false");
    public static final CLIOpt  APPS_TO_SYNC               = new CLIOpt("apps_to_sync", "asv", "Applications to sync (all/registeredApplications/comma separated ids)");
    public static final CLIOpt  APPS_SYNC_INTERVAL         = new CLIOpt("apps_sync_interval", "asi", "Polling interval in secs for applications sync");
    public static final CLIOpt  APPS_SYNC_TIMEOUT         = new CLIOpt("apps_sync_timeout", "ast", "Connection timeout in secs for applications sync");

    public static final CLIOpt  DOWNLOAD_SETTINGS          = new CLIOpt("download_settings", "ds", "Download and use system settings from API Gateway (true|false)");

    public static final CLIOpt  MAX_CONNECTIONS            = new CLIOpt("max_parallel_connections", "mpc", "Number of parallel HTTP connections to native service");

/// Import truststore and keystore
    public static final CLIOpt  IMPORT_TRUST_FILE          = new CLIOpt("import_truststore_file", "itf", "One or more truststore files to be imported to Microgateway");
    /**
     * getOptions always adds the four truststore and keystore import options together, both in the
     * START/CREATE_DOCKER_FILE block and in CREATE_INSTANCE.
     */
    public static final CLIOpt  IMPORT_TRUST_PW            = new CLIOpt("import_truststore_password", "itp", "One or more truststore passwords corresponding to import_truststore_file");
    public static final CLIOpt  IMPORT_KEY_FILE            = new CLIOpt("import_keystore_file", "ikf", "One or more keystore files to be imported to Microgateway");
    public static final CLIOpt  IMPORT_KEY_PW              = new CLIOpt("import_keystore_password", "ikp", "One or more keystore passwords corresponding to import_keystore_file");
    public static final CLIOpt  SERVICE_REGISTRIES         = new CLIOpt("service_registries", "sr", "List of service registry names");

    public static final CLIOpt  IGNORE_APINAME             = new CLIOpt("ignore_api_name", "ian", "To ignore the API name during request (true|false)");

/// createInstance
    public static final CLIOpt  INSTANCE                   = new CLIOpt("instance", "ins", "Zip filename to hold Microgateway instance");

/// createDockerFile
    public static final CLIOpt  DOCKER_FILE                = new CLIOpt("docker_file", "dof", "Filename to hold Docker file");
    public static final CLIOpt  DOCKER_FROM                = new CLIOpt("docker_from", "dor", "FROM image to use in Docker file");
    public static final CLIOpt  DOCKER_DIR                 = new CLIOpt("docker_dir", "dod", "Microgateway directory to use in Docker file");
    public static final CLIOpt  DOCKER_IMAGE               = new CLIOpt("docker_image", "di", "Docker image name (inside a docker registry in the shape: registry/imagename)");

/// Add kubernetes capabilities
    public static final CLIOpt  POD_NAME                   = new CLIOpt("pod_name", "pn", "Name for the Kubernetes pod");
    public static final CLIOpt  HEALTH_MODE                = new CLIOpt("health_mode", "hm", "Mode for Kubernetes health checks (all, lifeness, readiness), default=all");

    /**
     * OS is added only for CREATE_INSTANCE. JRE and EXEC are added only for CREATE_DOCKER_FILE.
     * OUTPUT is added for CREATE_KUBERNETES_FILE and DOWNLOAD_SETTINGS.
     */
    public static final CLIOpt OS                          = new CLIOpt("os", "os","Operating system (win, linux, linux-musl)");
    public static final CLIOpt OUTPUT                      = new CLIOpt("output", "o","Generated output file");
    public static final CLIOpt JRE                         = new CLIOpt("jre", "jre","Which JRE to use (linux, linux-musl)");
    public static final CLIOpt EXEC                        = new CLIOpt("exec", "exec","Executable statement");
    public static final CLIOpt MSR                         = new CLIOpt("msr", "msr", "Sidecar deployment with Software AG Microservices Runtime");
    public static final CLIOpt SC_DOCKER_IMAGE             = new CLIOpt("sidecar_docker_image", "sdi",  "Docker image name for the sidecar container (inside a docker registry in the shape: registry/imagename)");
    public static final CLIOpt SC_POD_NAME                 = new CLIOpt("sidecar_pod_name", "spn", "Name for the sidecar Kubernetes pod");
    /**
     * Added only for CREATE_KUBERNETES_FILE.
     */
    public static final CLIOpt REPLICAS                    = new CLIOpt("replicas", "rep", "Number of pod replicas");

/// JVM options
    public static final CLIOpt JVM_OPTION                  = new CLIOpt("jvm_option", "jvmopt", "JVM option - multiple instances are supported"); 


    /**
     * A non-null level from the environment wins, even over a command-line value. Otherwise the
     * default is ERROR, and the first "-lv X" or "--log_level X" pair in args sets the level. Only
     * separate tokens match, so "--log_level=DEBUG" leaves the default. args must be non-null when
     * no environment level is set. Example: {"start","-lv","DEBUG"} gives
     * Logger.determineLevel("DEBUG").
     */
    public static Level determineLogLevel(String[] args)
    {
        String envVarLevel = YAMLEnvironmentVariables.getLoggingLevelEnvironment();
        if (envVarLevel != null)
        {
            return Logger.determineLevel(envVarLevel);
        }
        Level level = Logger.determineLevel("ERROR"); // Default is ERROR
        for (int i = 0; i < args.length; i++)
        {
            if (shortOpt(CliOptions.LOG_LEVEL.shortOpt()).equals(args[i]) || longOpt(CliOptions.LOG_LEVEL.longOpt()).equals(args[i]))
            {
                // The bounds check skips a flag that is the last argument, and the scan then goes
                // on.
                if (i + 1 < args.length)
                {
                    level = Logger.determineLevel(args[i + 1]);
                    // The first complete pair wins, and later ones are ignored.
                    break;
                }
            }
        }
        return level;
    }

    /**
     * Declared to return Object although the value is a String. equals on it still compares the
     * text.
     */
    private static Object shortOpt(String shortOpt)
    {
        return "-" + shortOpt;
    }

    private static Object longOpt(String longOpt)
    {
        return "--" + longOpt;
    }
    
    /**
     * Builds a fresh set on each call by testing the action against each block in turn. START
     * collects the first three blocks. CREATE_DOCKER_FILE collects the second block plus its own.
     * STATUS and UNDEF get no options at all.
     */
    public static Options getOptions(Action action)
    {
        Options options = new Options();
        // Options shared by the four running-server actions. VERBOSE is the only flag among them.
        if (action == Action.START || action == Action.STOP || action == Action.ASSETS || action == Action.SETTINGS)
        {
            options.addOption(getOption(CliOptions.HTTP_PORT));
            options.addOption(getOption(CliOptions.HTTPS_PORT));
            options.addOption(getOption(CliOptions.ADMIN_USER));
            options.addOption(getOption(CliOptions.ADMIN_PASSWORD));
            options.addOption(getOption(CliOptions.CONFIG));
            options.addOption(getOptionNoArg(CliOptions.VERBOSE));
        }
        // Gateway connection, user authentication, keystore and truststore import, and JVM
        // options, shared by START and CREATE_DOCKER_FILE.
        if (action == Action.START || action == Action.CREATE_DOCKER_FILE)
        {
            options.addOption(getOption(CliOptions.API_GATEWAY));
            options.addOption(getOption(CliOptions.API_GATEWAY_USER));
            options.addOption(getOption(CliOptions.API_GATEWAY_PASSWORD));
            options.addOption(getOption(CliOptions.API_GATEWAY_DIR));
            options.addOption(getOption(CliOptions.USER_AUTH));
/// Import truststore and keystore
            options.addOption(getOption(CliOptions.IMPORT_TRUST_FILE));
            options.addOption(getOption(CliOptions.IMPORT_TRUST_PW));
            options.addOption(getOption(CliOptions.IMPORT_KEY_FILE));
            options.addOption(getOption(CliOptions.IMPORT_KEY_PW));

/// JVM options
            options.addOption(getOption(CliOptions.JVM_OPTION));
        }
        // START-only settings: the archive and paths, asset selection, logging, settings download,
        // application sync, the connection limit, service registries and API-name handling.
        if (action == Action.START)
        {
            options.addOption(getOption(CliOptions.ARCHIVE));
            options.addOption(getOption(CliOptions.BASE_PATH));
            options.addOption(getOption(CliOptions.ADMIN_PATH));
            options.addOption(getOption(CliOptions.APIS));
            options.addOption(getOption(CliOptions.APPS));
            options.addOption(getOption(CliOptions.POLICIES));
            options.addOption(getOption(CliOptions.LOG_LEVEL));
            options.addOption(getOption(CliOptions.LOG_PATH));
            options.addOption(getOption(CliOptions.DOWNLOAD_SETTINGS));
/// Applications sync
            options.addOption(getOption(CliOptions.APPS_SYNC));
            options.addOption(getOption(CliOptions.APPS_TO_SYNC));
            options.addOption(getOption(CliOptions.APPS_SYNC_INTERVAL));
            options.addOption(getOption(CliOptions.APPS_SYNC_TIMEOUT));
            options.addOption(getOption(CliOptions.MAX_CONNECTIONS));
            options.addOption(getOption(CliOptions.SERVICE_REGISTRIES));
            options.addOption(getOption(CliOptions.IGNORE_APINAME));
        }
        // CREATE_INSTANCE lists CONFIG, the import options and VERBOSE again, because it falls
        // into none of the earlier blocks.
        if (action == Action.CREATE_INSTANCE)
        {
            options.addOption(getOption(CliOptions.INSTANCE));
            options.addOption(getOption(CliOptions.API_GATEWAY_DIR));
            options.addOption(getOption(CliOptions.CONFIG));
            options.addOption(getOption(CliOptions.OS));
            options.addOption(getOption(CliOptions.IMPORT_TRUST_FILE));
            options.addOption(getOption(CliOptions.IMPORT_TRUST_PW));
            options.addOption(getOption(CliOptions.IMPORT_KEY_FILE));
            options.addOption(getOption(CliOptions.IMPORT_KEY_PW));
            options.addOption(getOptionNoArg(CliOptions.VERBOSE));
        }
        // Takes gateway credentials, the asset selections and the archive, but no local server
        // ports.
        if (action == Action.CREATE_ARCHIVE)
        {
            options.addOption(getOption(CliOptions.API_GATEWAY));
            options.addOption(getOption(CliOptions.API_GATEWAY_USER));
            options.addOption(getOption(CliOptions.API_GATEWAY_PASSWORD));
            options.addOption(getOption(CliOptions.APIS));
            options.addOption(getOption(CliOptions.APPS));
            options.addOption(getOption(CliOptions.POLICIES));
            options.addOption(getOption(CliOptions.ARCHIVE));
        }
        // Together with the second block, CREATE_DOCKER_FILE gets ports, config, archive, assets,
        // Docker file settings, the MSR flag and LOG_LEVEL, but not VERBOSE.
        if (action == Action.CREATE_DOCKER_FILE)
        {
            options.addOption(getOption(CliOptions.HTTP_PORT));
            options.addOption(getOption(CliOptions.HTTPS_PORT));
            options.addOption(getOption(CliOptions.CONFIG));
            options.addOption(getOption(CliOptions.ARCHIVE));
            options.addOption(getOption(CliOptions.APIS));
            options.addOption(getOption(CliOptions.APPS));
            options.addOption(getOption(CliOptions.POLICIES));
            options.addOption(getOption(CliOptions.DOCKER_FILE));
            options.addOption(getOption(CliOptions.DOCKER_FROM));
            options.addOption(getOption(CliOptions.DOCKER_DIR));
            options.addOption(getOption(CliOptions.JRE));
            options.addOption(getOption(CliOptions.EXEC));
            options.addOption(getOptionNoArg(CliOptions.MSR));
            options.addOption(getOption(CliOptions.LOG_LEVEL));
        }
        // HTTP_PORT is the only server option here. There are no config or gateway options.
        if (action == Action.CREATE_KUBERNETES_FILE)
        {
            options.addOption(getOption(CliOptions.DOCKER_IMAGE));
            options.addOption(getOption(CliOptions.POD_NAME));
            options.addOption(getOption(CliOptions.SC_DOCKER_IMAGE));
            options.addOption(getOption(CliOptions.SC_POD_NAME));
            options.addOption(getOption(CliOptions.HEALTH_MODE));
            options.addOption(getOption(CliOptions.REPLICAS));
            options.addOption(getOption(CliOptions.HTTP_PORT));
            options.addOption(getOption(CliOptions.OUTPUT));
        }        
        // DOWNLOAD_SETTINGS takes the gateway credentials, CONFIG and OUTPUT only.
        if (action == Action.DOWNLOAD_SETTINGS)
        {
            options.addOption(getOption(CliOptions.API_GATEWAY));
            options.addOption(getOption(CliOptions.API_GATEWAY_USER));
            options.addOption(getOption(CliOptions.API_GATEWAY_PASSWORD));
            options.addOption(getOption(CliOptions.CONFIG));
            options.addOption(getOption(CliOptions.OUTPUT));
        }
        return options;
    }

    /**
     * Builds an option that takes one value. Every option except VERBOSE and MSR is built this
     * way.
     */
    private static Option getOption(CLIOpt cliopt)
    {
        return new Option(cliopt.shortOpt(), cliopt.longOpt(), true, cliopt.description());
    }

    /**
     * Flag form: only the option's presence counts, and no following argument is consumed as its
     * value.
     */
    private static Option getOptionNoArg(CLIOpt cliopt)
    {
        return new Option(cliopt.shortOpt(), cliopt.longOpt(), false, cliopt.description());
    }
    
    /**
     * Takes the bare short name, for example "gwp", not "-gwp" or "api_gateway_password". Returns
     * true only for gwp, adp, ikp and itp, so null gives false.
     */
    public static boolean isPassword(String shortParameter)
    {
        return (CliOptions.API_GATEWAY_PASSWORD.shortOpt().equals(shortParameter) || 
                        CliOptions.ADMIN_PASSWORD.shortOpt().equals(shortParameter) ||
                        CliOptions.IMPORT_KEY_PW.shortOpt().equals(shortParameter) ||
                        CliOptions.IMPORT_TRUST_PW.shortOpt().equals(shortParameter));
    }

}
