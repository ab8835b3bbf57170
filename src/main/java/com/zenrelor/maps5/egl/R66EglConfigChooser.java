package com.zenrelor.maps5.egl;

import com.zenrelor.maps5.logging.R66Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Tries the attribute sets in order and keeps three results: the first config found (returned),
 * the first found in a 565 set and the first found in a later set.
 */
public class R66EglConfigChooser extends BaseEglConfigChooser
{
    /**
     * Count of the leading 565 sets in MANDATORY_CONFIG_ATTRIBUTES_SET. Indices below it fill
     * bestConfig565, and indices from it onward fill bestConfig888.
     */
    static final int                                      COUNT_656_CNFG                       = 3;

    /**
     * Order is preference. Earlier sets are tried first and win both the result and the per-format
     * slots, and the 565 sets must stay in front.
     */
    private static final R66EglConfigAttributes[]         MANDATORY_CONFIG_ATTRIBUTES_SET      =
            { R66EglConfigAttributes.R5G6B5A0D16S4
                    , R66EglConfigAttributes.R5G6B5A0D16S0
                    , R66EglConfigAttributes.R5G6B5A0D0S0

                    , R66EglConfigAttributes.R8G8B8A8D16S4, R66EglConfigAttributes.R8G8B8A8D16S0, R66EglConfigAttributes.R8G8B8A8D0S0,

                    R66EglConfigAttributes.R8G8B8A0D16S4, R66EglConfigAttributes.R8G8B8A0D16S0, R66EglConfigAttributes.R8G8B8A0D0S0
                     };
    /**
     * Attribute/value pairs ended by EGL_NONE, used only for scoring. Slot 1 (the sample count) is
     * overwritten from configAttr on each chooseConfig call.
     */
    private static int[]                                  DIFFERENTIATING_CONFIG_ATTRIBUTES    = { EGL10.EGL_SAMPLES,
            4,
            
            EGL10.EGL_SAMPLE_BUFFERS,1,
                                                                            EGL10.EGL_NONE };

    /**
     * Copied into DIFFERENTIATING_CONFIG_ATTRIBUTES at the start of chooseConfig, so a change
     * takes effect on the next call only.
     */
    public static int configAttr=0;

    EGLConfig                                             bestConfig565                        = null;
    EGLConfig                                             bestConfig888                        = null;

    public R66EglConfigChooser( EGL10 aEGL, EGLDisplay aEGLDisplay )
    {
        super( aEGL, aEGLDisplay );
    }

    @Override
    public EGLConfig chooseConfig()
    {
        // initialize the best config to the first match
        EGLConfig result = null;
        // Set before the loop so every attribute set is scored against the same sample target.
        DIFFERENTIATING_CONFIG_ATTRIBUTES[1]=configAttr;

        for ( int configAttrSetIndex = 0; configAttrSetIndex < MANDATORY_CONFIG_ATTRIBUTES_SET.length; configAttrSetIndex++ )
        {
            R66EglConfigAttributes configAttrs = MANDATORY_CONFIG_ATTRIBUTES_SET[configAttrSetIndex];

            Integer configCount = getMatchingConfigsCount( configAttrs.ATTRIBUTES );
            if ( configCount == null )
            {
                R66Log.error( R66EglConfigChooser.class, "WARNING! Unable to retrieve matching EGL configs count" + " for attributes "
                        + configAttrs.name() + " (EGL error: " + getEglError() + ")." );
            }
            else if ( configCount != 0 )
            {
                EGLConfig[] configs = getMatchingConfigs( configAttrs.ATTRIBUTES );
                // A count that differs from the fetched list is treated as an error, and that set
                // is skipped.
                if ( (configs != null) && (configs.length == configCount.intValue()) )
                {
                    EGLConfig config = chooseBestConfig( configs, configAttrs.ATTRIBUTES, DIFFERENTIATING_CONFIG_ATTRIBUTES );
                    if (config != null) 
                    {
	                    if ( result == null )
	                    {
	                        result = config;
	                    }
	                    if ( (bestConfig565 == null) && (configAttrSetIndex < COUNT_656_CNFG) )
	                        bestConfig565 = config;
	                    if ( (bestConfig888 == null) && (configAttrSetIndex >= COUNT_656_CNFG) )
	                    {
	                        bestConfig888 = config;
	                        // The 565 sets all come first, so by the first 888 hit both slots are
	                        // final and later sets cannot change anything.
	                        break;
	                    }
                    }
                }
                else
                {
                    R66Log.error( R66EglConfigChooser.class, "ERROR! Could not retrieve expected number of EGL configs" + " for attributes "
                            + configAttrs.name() + " (EGL error: " + getEglError() + ")." );
                }
            }
        }
        return result;
    }

    /**
     * Function that selects from a set of configs the one closest to the requested attributes.
     * 
     * @param configs
     *            The set on which we operate
     * @param mandatoryAttributes
     *            This set is used to give a score to each candidate. This is usually the set
     *            that the config chooser used to get this list of configs originally (mandatory set).
     * @param differentiatingAttributes
     *            This set is only used to give a score to the candidate -- there is no verification that it
     *            exists in the config. A missing attribute counts as 0.
     * @return the config with the smallest total attribute distance, or null if configs is empty
     */
    private final EGLConfig chooseBestConfig( EGLConfig[] configs, int[] mandatoryAttributes, int[] differentiatingAttributes )
    {
        EGLConfig result = null;

        // Distance is the sum of |requested - actual| over both lists, and a missing attribute
        // reads as 0. For example, asking for 4 samples against a config with 0 adds 4. Strict <
        // keeps the earliest config on a tie.
        int minimumDistance = Integer.MAX_VALUE;

        for ( EGLConfig config : configs )
        {
            int currentDistance = 0;

            // calculate the distance in terms of mandatory attributes
            int index = 0;
            // Steps over pairs and stops at EGL_NONE or at the end of the array.
            for ( index = 0; index < mandatoryAttributes.length; index += 2 )
            {
                int att = mandatoryAttributes[index];

                if ( EGL10.EGL_NONE == att )
                {
                    break;
                }

                int actualValue = mandatoryAttributes[index + 1];

                Integer value = getConfigAttribute( config, att );
                int effValue = (value != null ? value.intValue() : 0);

                currentDistance += Math.abs( actualValue - effValue );
            }

            // calculate the distance in terms of the differentiating attributes
            // Note: the config chooser does not favor one attribute more than an other at this level.
            for ( index = 0; index < differentiatingAttributes.length; index += 2 )
            {
                int att = differentiatingAttributes[index];

                if ( EGL10.EGL_NONE == att )
                {
                    break;
                }

                int actualValue = differentiatingAttributes[index + 1];

                Integer value = getConfigAttribute( config, att );
                int effValue = (value != null ? value.intValue() : 0);
                currentDistance += Math.abs( actualValue - effValue );
            }

            if ( currentDistance < minimumDistance )
            {
                minimumDistance = currentDistance;
                result = config;
            }
        }
        return result;
    }

    @Override
    public EGLConfig getBestConfig( boolean a565Config )
    {
        // Null when no set in that range matched.
        return a565Config ? bestConfig565 : bestConfig888;
    }
}
