/*
 * Holds an option's long name, short name and help text, set once in the constructor with no
 * setters. CliOptions turns each one into a commons-cli Option.
 */
package com.zallador.microgateway.options;

public class CLIOpt
{
    private String longOpt, shortOpt, description;
    
    public CLIOpt(String longOpt, String shortOpt, String description)
    {
        this.longOpt = longOpt;
        this.shortOpt = shortOpt;
        this.description = description;
    }
    
    public String longOpt()
    {
        return longOpt;
    }
    
    public String shortOpt()
    {
        return shortOpt;
    }
    
    public String description()
    {
        return description;
    }
}
