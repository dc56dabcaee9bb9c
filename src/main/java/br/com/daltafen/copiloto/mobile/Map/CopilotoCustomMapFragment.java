package br.com.daltafen.copiloto.mobile.Map;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;

import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;
import br.com.daltafen.copiloto.mobile.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Map fragment that either follows a live position (updateMap) or draws a stored trip
 * (loadDataIntoMap). All drawing goes through getMapAsync, so each step runs when the map is
 * ready, not during the call.
 */
public class CopilotoCustomMapFragment extends MapFragment {

    private static final float DEFAULT_ZOOM = 15.0f;
    private ProgressDialog progressDialog;
    private Boolean cameraSet = false;
    private Marker lastMarker;
    private Polyline routeLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Salva a instância de fragment para que não seja destruída ao recriar uma atividade
        setRetainInstance(true);
    }

    /**
     * Replaces the marker and rebuilds the route line with the new point appended, so the line
     * holds every point since the first call. Example: after positions A, B, C the line is A-B-C
     * and only C has a marker.
     */
    public void updateMap(Position position) {
        final LatLng latLng = new LatLng(position.latitude, position.longitude);

        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);

        // The marker and line are replaced when the map runs the update, so updates queued
        // before the map is ready each see the marker and line of the one before.
        this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Limpa marker atual, criando em seguida um novo marker
                if (lastMarker != null) {
                    lastMarker.remove();
                }
                lastMarker = googleMap.addMarker(markerOptions);
            }
        });

        final PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.color(Color.BLUE);
        lineOptions.width(10.0f);

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (routeLine != null) {
                    // Regenera uma nova Polyline compreendendo a anterior e a nova posição
                    lineOptions.addAll(routeLine.getPoints());
                    routeLine.remove();
                }

                // Adiciona a nova posição à linha de percurso
                lineOptions.add(latLng);
                routeLine = googleMap.addPolyline(lineOptions);
            }
        });

        // Apenas se a câmera nunca tiver sido definida o zoom da visão será aplicado
        if (cameraSet == false) {
            // Set before the callback runs, so only the first update zooms to DEFAULT_ZOOM. Later
            // updates pan and keep the zoom the user chose.
            cameraSet = true;

            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
                }
            });
        }
        else {
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                }
            });
        }

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.getUiSettings().setZoomControlsEnabled(false);
            }
        });
    }

    public void loadDataIntoMap() {
        // Recupera a instância da Fachada de Viagens
        TravelFacade travelFacade = TravelFacade.getInstance(getActivity());

        // Carrega mapa com a viagem atual, se houver uma
        if (travelFacade.getCurrentTravel() != null) {
            loadDataIntoMap(travelFacade.getCurrentTravel());
        }
    }

    public void loadDataIntoMap(Travel travel) {
        // Recupera a instância da Fachada de Viagens
        TravelFacade travelFacade = TravelFacade.getInstance(getActivity());

        // Busca registros do banco de dados referentes à viagem
        List<Position> positions = travelFacade.listTravelPositions(travel);

        // Faz o carregamento normal utilizando a listagem
        loadDataIntoMap(positions);
    }

    /**
     * Draws start and end markers and the full route, then fits the camera. A null or empty list
     * draws nothing, but the progress dialog is still shown and dismissed.
     */
    public void loadDataIntoMap(List<Position> positions) {
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.travelMap_loading), true);

        // Desativa os controles de zoom do mapa
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.getUiSettings().setZoomControlsEnabled(false);
            }
        });
        // Verifica se existem pontos marcados para serem carregados e se existem pelo menos um ponto
        if (positions != null && positions.size() != 0) {

            // Recupera o primeiro ponto da listagem
            Position startPosition = positions.get(0);

            // Cria um marcador
            final MarkerOptions startMakerOptions = new MarkerOptions();
            // Altera a posição do marcador em graus decimais
            startMakerOptions.position(new com.google.android.gms.maps.model.LatLng(startPosition.latitude, startPosition.longitude));
            // Adiciona o marcador no mapa
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.addMarker(startMakerOptions);
                }
            });

            // Recupera o último ponto da listagem
            Position endPosition = positions.get(positions.size() - 1);

            // Cria um marcador
            final MarkerOptions endMakerOptions = new MarkerOptions();
            // Altera a posição do marcador em graus decimais
            endMakerOptions.position(new com.google.android.gms.maps.model.LatLng(endPosition.latitude, endPosition.longitude));
            // Adiciona o marcador no mapa
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.addMarker(endMakerOptions);
                }
            });

            // Instancia uma nova configuração para linha de percurso
            final PolylineOptions routeOptions = new PolylineOptions();
            // Redefine sua cor para azul
            routeOptions.color(Color.BLUE);

            // Percorre a lista de Posições
            for (Position position : positions) {
                // Adiciona a nova posição ao fim da Polyline
                routeOptions.add(new com.google.android.gms.maps.model.LatLng(position.latitude, position.longitude));
            }

            // Adiciona a Polyline ao mapa
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.addPolyline(routeOptions);
                }
            });

            // Define o ponto médio da lista
            int middlePoint = positions.size() / 2;

            // Instancia um construtor de limites para a câmera
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Inclui cada um dos 3 pontos que definem inicio, meio e fim da viagem
            builder.include(new com.google.android.gms.maps.model.LatLng(startPosition.latitude, startPosition.longitude));
            // The bounds use only these three points, so other route points can fall outside the
            // fitted view.
            builder.include(new com.google.android.gms.maps.model.LatLng(positions.get(middlePoint).latitude, positions.get(middlePoint).longitude));
            builder.include(new com.google.android.gms.maps.model.LatLng(endPosition.latitude, endPosition.longitude));

            final LatLngBounds bounds = builder.build();

            // Centraliza a visão do mapa com um pequeno limite
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // 100 is the padding in pixels between the bounds and the map edge.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                }
            });

            // Dismissed right after the callbacks are queued, so it can close before the map has
            // drawn anything.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
