/*
 * Koin module that provides one shared DraftSource as the media repository, three view models and
 * two named media data providers. The providers are factories, so each lookup builds a new picker
 * fragment or draft component.
 */
package unnamed

import android.app.Application
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.Dispatchers
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

class AppModules {
    val module = module {
        single<BaseMediaRepository> {
            ContentMediaRepository(get<Application>().applicationContext, get<Long>(named("minVideoSourceDuration")))
        }
        // DraftSource resolves to the same singleton as BaseMediaRepository, so both types
        // share one DraftSource; as a later module, this replaces an existing DraftSource
        // definition.
        single<DraftSource> { get<BaseMediaRepository>() }
        viewModel { GalleryPagerViewModel(get(), get(named("draftsContentProvider")), get()) }
        viewModel { DraftsViewModel(get()) }
        viewModel { GalleryViewModel(get(), get(), Dispatchers.Default, get(named("imageDataValidator")), get(named("videoDataValidator"))) }
        factory<HostedComponent<List<Uri>, Fragment>>(named("mediaDataProvider")) { MediaPickerFragment() }
        factory<HostedComponent<Draft?, FragmentActivity>>(named("draftsContentProvider")) { DraftComponent() }
    }
}
