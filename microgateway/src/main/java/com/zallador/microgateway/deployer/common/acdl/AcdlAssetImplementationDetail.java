package com.zallador.microgateway.deployer.common.acdl;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One name/value pair of an implementation, written as
 * &lt;implementationDetail name="..." value="..."/&gt;.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE)
public class AcdlAssetImplementationDetail
{
    /**
     * The name is the key that applyImplementationDetail uses to find and replace an existing
     * entry.
     */
    @JacksonXmlProperty(isAttribute = true)
    private String name;

    @JacksonXmlProperty(isAttribute = true)
    private String value;

    /**
     * Used by Jackson. It leaves name and value null until the attributes are read.
     */
    public AcdlAssetImplementationDetail()
    {
    }

    public AcdlAssetImplementationDetail(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Hash and equality both use name and value, so details compare as set elements.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // An exact class check, not instanceof, so equality stays symmetric if a subclass exists.
        if (obj == null || getClass() != obj.getClass())
            return false;
        AcdlAssetImplementationDetail rhs = (AcdlAssetImplementationDetail) obj;
        // Two nulls are compared through AcdlManager.isEqual, so a detail with a null value can
        // still equal another one.
        return AcdlManager.isEqual(name, rhs.getName()) && AcdlManager.isEqual(value, rhs.value);
    }

    @Override
    public String toString()
    {
        return String.format("AcdlAssetImplementationDetail: (Name=%s, Value=%s)", name, value);
    }
}
