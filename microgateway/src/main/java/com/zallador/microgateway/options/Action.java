/*
 * Lists the command-line actions, each carrying the word a user types. toString returns that word,
 * and getEnum maps a typed word back to its action, ignoring case.
 */
package com.zallador.microgateway.options;

public enum Action
{
    UNDEF("undefined"), START("start"), STOP("stop"), STATUS("status"), ASSETS("assets"), SETTINGS("settings"), CREATE_INSTANCE("createInstance"),
    CREATE_ARCHIVE("createAssetArchive"), CREATE_DOCKER_FILE("createDockerFile"), CREATE_KUBERNETES_FILE("createKubernetesFile"), DOWNLOAD_SETTINGS("downloadSettings");
    
    private String value;

    Action(String value)
    {
        this.value = value;
    }
    
    @Override
    public String toString()
    {
        return this.value;
    }

    /**
     * Matches on the typed word, not the constant name. "createdockerfile" gives
     * CREATE_DOCKER_FILE, while "CREATE_DOCKER_FILE" and null both throw IllegalArgumentException.
     */
    public static Action getEnum(final String value)
    {
        for (Action action : Action.values())
        {
            if (action.toString().equalsIgnoreCase(value))
            {
                return action;
            }
        }
        throw new IllegalArgumentException(value);
    }

}
