package com.zallador.microgateway.deployer.common.acdl;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of an ACDL file such as APIGatewayAssets.acdl:
 * &lt;composite runtimeVersion="10.7" ...&gt;&lt;asset .../&gt;...&lt;/composite&gt;.
 * The composite is itself an asset (name, displayName ...); other root attributes are ignored.
 */
@JacksonXmlRootElement(localName = "composite", namespace = AcdlConstants.ACDL_NAMESPACE)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE)
public class AcdlCompositeAsset extends AcdlAsset
{
    /**
     * This is read from the runtimeVersion attribute of the composite root element.
     */
    @JacksonXmlProperty(isAttribute = true)
    private String          runtimeVersion;

    /**
     * Each child asset element goes straight into this list with no wrapper. The name and other
     * asset attributes are inherited from AcdlAsset.
     */
    @JacksonXmlProperty(localName = "asset", namespace = AcdlConstants.ACDL_NAMESPACE)
    @JacksonXmlElementWrapper(useWrapping = false)
    private List<AcdlAsset> assets = new ArrayList<AcdlAsset>();

    /**
     * Used by Jackson. Unknown root attributes are skipped because ignoreUnknown is set on the
     * class.
     */
    public AcdlCompositeAsset()
    {
    }

    /**
     * Version of the runtime that exported the assets, e.g. "10.7".
     */
    public String getRuntimeVersion()
    {
        return runtimeVersion;
    }

    /**
     * Get the assets of this composite, in file order.
     * @return a copy, so assets can be removed while the list is walked.
     */
    public List<AcdlAsset> getAssets()
    {
        return new ArrayList<AcdlAsset>(assets);
    }

    /**
     * Removes the first asset equal to the given one.
     * @return true if it was present
     */
    public boolean removeAsset(AcdlAsset asset)
    {
        // Matching uses the asset's equals. Only the first matching entry is removed, and any
        // later equal entries stay.
        return assets.remove(asset);
    }
}
