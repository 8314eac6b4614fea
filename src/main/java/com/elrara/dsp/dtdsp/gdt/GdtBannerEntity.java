package com.elrara.dsp.dtdsp.gdt;

import com.elrara.dsp.dtdsp.baseEntity.BannerEntity;

/**
 * Banner of the gdt channel: it carries no ad data of its own, it tells the host to show the gdt
 * banner in its place.
 */
public class GdtBannerEntity extends BannerEntity {
}
