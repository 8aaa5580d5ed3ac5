// Stand-in for Fabric Loader's Mixin service bootstrap, not the real loader.
package standin.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class StandInMixinBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "TownyUtils stand-in host";
    }

    @Override
    public String getServiceClassName() {
        return StandInMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
