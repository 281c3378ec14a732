/*
 * Builds a settings file from a running API gateway. It validates the mandatory gateway options
 * and the output folder, checks that the gateway is reachable, then reads the gateway settings and
 * system aliases from it. The result is either merged into the user's loaded YAML configuration or
 * written as a standalone settings file. A ConfigurationException is reported on the console
 * instead of being passed to the caller.
 */
package com.zallador.microgateway.cli;

import com.zallador.microgateway.config.alias.AliasSettings;
import com.zallador.microgateway.config.extended.GatewaySettings;
import com.zallador.microgateway.config.extended.IExtendedConfiguration;
import com.zallador.microgateway.config.extended.yaml.ExtendedConfiguration;
import com.zallador.microgateway.config.extended.yaml.YAMLExtendedConfiguration;
import com.zallador.microgateway.options.CliOptions;
import com.zallador.microgateway.options.CliOptionsProcessor;
import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.options.yaml.ConfigurationException;
import com.zallador.microgateway.server.util.APIGatewayHttpUtils;
import com.zallador.microgateway.server.util.ConsoleLog;

import java.io.File;

import org.apache.commons.cli.CommandLine;

public class CreateSettings {
  
  /**
   * Create method for settings
   * 
   * @param configuration - The user configuration/profile information
   * @param cmd - Command line options
   */
  public void create(final Configuration configuration, final CommandLine cmd) {
    CliOptionsProcessor.processMandatoryGatewayOptions(configuration, cmd);

    final String outputFile = CliOptionsProcessor.getRequiredValue(cmd, CliOptions.OUTPUT.longOpt());
    
    try {
      // The output folder is checked before any gateway call, so a bad path fails without network
      // traffic.
      checkOutputFile(outputFile);
      APIGatewayHttpUtils.checkApiGatewayRunning(configuration);
      
      final GatewaySettings gw = new GatewaySettings(configuration);
      
      final IExtendedConfiguration extendedConfig = gw.readAndUpdateSettingsFromAPIGateway();
      
      // aliases
      final AliasSettings aliasSettings = new AliasSettings(configuration);
      extendedConfig.setAliasSettings(aliasSettings.getSystemAliasesFromApiGateway());
      
      // copy extended settings to YAML
      if (configuration.getConfigFile() != null) {
        // The cast requires readAndUpdateSettingsFromAPIGateway to return an
        // ExtendedConfiguration; any other implementation would raise a ClassCastException, which
        // is not caught here.
        final YAMLExtendedConfiguration extendedImpl = ((ExtendedConfiguration)extendedConfig).getExtendedConfig();
        
        // Only these six sections of the loaded configuration are replaced with the gateway's
        // values before the whole configuration is written to the output path.
        configuration.getConfig().setFaults(extendedImpl.getFaults());
        configuration.getConfig().setExtended_settings(extendedImpl.getExtended_settings());
        configuration.getConfig().setEs_destination(extendedImpl.getEs_destination());
        configuration.getConfig().setGateway_destination(extendedImpl.getGateway_destination());
        configuration.getConfig().setSecurity_settings(extendedImpl.getSecurity_settings());
        configuration.getConfig().setService_registries(extendedImpl.getService_registries());
        
        configuration.update(outputFile);
      } else {
        // With no configuration file loaded, only the gateway settings and aliases are written.
        extendedConfig.writeSettings(outputFile);
      }
      
      // A relative output such as "out/settings.yml" is printed resolved against the working
      // directory.
      ConsoleLog.out("Settings file created at: " + new File(outputFile).getAbsolutePath());
    } catch (ConfigurationException e) {
      // The error is only printed, and the method returns normally, so the caller cannot tell that
      // creation failed.
      ConsoleLog.err("Error during settings creation: " + e.getMessage());
    }
  }

  /**
   * Fails if the folder of the output file does not exist.
   * 
   * @param outputFile
   * @throws ConfigurationException 
   */
  private void checkOutputFile(final String outputFile) throws ConfigurationException {
    // getParentFile returns null for a bare name like "settings.yml", so that case passes the
    // check and the file lands in the working directory.
    final File parent = new File(outputFile).getParentFile();
    if (parent != null) {
      // Only existence is tested, not whether the parent is a directory or is writable.
      if (!parent.exists()) {
        throw new ConfigurationException("invalid folder for output file: " + parent.getAbsolutePath()); 
      }
    }
  }
}
