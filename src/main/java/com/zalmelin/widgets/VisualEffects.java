package com.zalmelin.widgets;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.properties.ClientProperty;

/**
 * Gère si l'apparence vise à être neutre ou à donner une apparence "vista"
 * Cette classe doit être un singleton car tout le monde doit avoir la même référence, sinon
 * c'est la panique.
 */
public final class VisualEffects
{
        private static VisualEffects instance = null;

        /** Prise en compte du style outlook */
        private final boolean outlookStyle;

        /**
         * Les effets visuels sont-ils activés ?
         */
        private final boolean visualEffects;

        private final boolean newLook;

        /**
         * Constructeur, récupère les infos nécessaires
         */
        private VisualEffects()
        {
                super();
                // Fixed values: the outlook style is always off and the new look is always on.
                outlookStyle = false;

                // Read once, on the first getInstance call; later changes to VISUAL_EFFECTS are
                // not seen.
                visualEffects = ClientProperties.getInstance().getBoolean(
                                ClientProperty.VISUAL_EFFECTS);
                newLook = true;
        }

        /**
         * Synchronized so that concurrent first calls still create a single instance.
         */
        public static final synchronized VisualEffects getInstance()
        {
                if (null == instance)
                {
                        instance = new VisualEffects();
                }
                return instance;
        }

        /**
         * @return Si l'apparence vise à être neutre ou à donner une apparence "vista"
         */
        public boolean isNewLook()
        {
                return newLook;
        }

        /**
         * @return Prise en compte du style Outlook
         */
        public boolean isOutlookStyle()
        {
                return outlookStyle;
        }

        /**
         * @return Les effets visuels sont-ils activés ?
         */
        public boolean isVisualEffects()
        {
                return visualEffects;           
        }
}
