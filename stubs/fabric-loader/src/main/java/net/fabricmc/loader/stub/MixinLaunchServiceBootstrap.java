// Stand-in for Fabric Loader's Mixin service bootstrap: names the service Mixin should start.
package net.fabricmc.loader.stub;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class MixinLaunchServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "Stand-in Fabric Loader";
    }

    @Override
    public String getServiceClassName() {
        return MixinLaunchService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
